/*
 * Provides the app's single OkHttpClient by taking the base client builder and adding a logging
 * interceptor whose level depends on the application configuration.
 */
package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.modules.base.BaseOkHttpModule
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.module.Module
import org.koin.dsl.module
import timber.log.Timber

object OkHttpModule {
    val modules: Module = module {
        single {
            val logging: HttpLoggingInterceptor
                = HttpLoggingInterceptor {
            Timber.tag("OkHttp").d(it)
            }

            val builder: OkHttpClient.Builder
                = BaseOkHttpModule.INSTANCE.baseOkHttpClientBuilder

            // Log request lines only when HTTP logging is enabled in the configuration
            logging.setLevel(if (get<ApplicationConfiguration>().getEnableHttpLogging())
                HttpLoggingInterceptor.Level.BASIC
            else
                HttpLoggingInterceptor.Level.NONE)

            // The client is built once per Koin container, so the logging level read above is
            // fixed at creation and later configuration changes are not picked up.
            builder.addInterceptor(logging).build()
        }
    }
}
