/*
 * Sends OkHttp logging output to Timber at debug level under a fixed tag, and builds a logging
 * interceptor whose level follows the configuration.
 */
package com.sylemex.shadow.core.modules.interceptors

import com.sylemex.shadow.core.utils.ApplicationConfiguration
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

class TimberHttpLogging(val tag: String) : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        Timber.tag(tag).d(message)
    }

    companion object {
        fun createInterceptor(applicationConfiguration: ApplicationConfiguration, tag: String): HttpLoggingInterceptor {
            return HttpLoggingInterceptor(
                TimberHttpLogging(tag)
            ).apply {
                // BODY logs the headers and bodies of each request and response, while NONE logs
                // nothing. getEnableHttpLogging follows isDebug, which the configuration fixes to
                // false.
                level = if (applicationConfiguration.getEnableHttpLogging()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            }
        }
    }
}
