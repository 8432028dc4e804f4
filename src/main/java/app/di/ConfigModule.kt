/*
 * Registers a Koin module that binds the application configuration to its default implementation
 * and builds account URLs from it.
 */
package app.di

import app.config.AccountUrls
import app.config.DefaultApplicationConfiguration
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

object ConfigModule {
    private val module: Module = module {
        single<ApplicationConfiguration> { DefaultApplicationConfiguration() }
        // androidContext() only works if Koin was started with an Android context; the
        // configuration above is resolved here.
        single { AccountUrls(androidContext(), get<ApplicationConfiguration>()) }
    }

    fun getModule(): Module {
        return module
    }
}
