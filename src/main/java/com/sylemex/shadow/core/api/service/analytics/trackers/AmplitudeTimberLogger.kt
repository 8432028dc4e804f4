/*
 * Forwards the Amplitude SDK's debug, info, warn and error messages to Timber under the fixed
 * "Amplitude" tag, and its Provider hands the SDK a new logger each time one is requested.
 */
package com.sylemex.shadow.core.api.service.analytics.trackers

import timber.log.Timber

import com.amplitude.common.Logger

import com.amplitude.core.LoggerProvider

internal class AmplitudeTimberLogger : Logger {

    companion object {
        private const val TAG = "Amplitude"
    }

    var logMode: Logger.LogMode = Logger.LogMode.DEBUG

    override fun debug(message: String) {
        // Timber.tag only affects the next log call on the same thread, so each method sets it
        // immediately before logging its message.
        Timber.tag(TAG)
        Timber.d(message)
    }

    override fun error(message: String) {
        Timber.tag(TAG)
        Timber.e(message)
    }

    override fun info(message: String) {
        Timber.tag(TAG)
        Timber.i(message)
    }

    override fun warn(message: String) {
        Timber.tag(TAG)
        Timber.w(message)
    }

    class Provider: LoggerProvider {
        override fun getLogger(amplitude: com.amplitude.core.Amplitude): Logger {
            return AmplitudeTimberLogger()
        }
    }
}
