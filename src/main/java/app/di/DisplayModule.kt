/*
 * Registers a Koin module holding one InternalDisplayManager singleton, built on first request
 * from services resolved through Koin.
 */
package app.di

import android.content.Context
import android.hardware.display.DisplayManager
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.display.InternalDisplayManager
import org.koin.core.module.Module
import org.koin.dsl.module

object DisplayModule {
    private val module: Module = module {
        // Each get() call looks up its type when this singleton is first created, so Context,
        // DisplayManager and PreferencesService must already be registered.
        single { InternalDisplayManager(get<Context>(), get<DisplayManager>(), get<PreferencesService>()) }
    }

    fun getModule(): Module {
        return module
    }
}
