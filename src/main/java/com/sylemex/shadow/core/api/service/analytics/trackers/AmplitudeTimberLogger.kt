package com.sylemex.shadow.core.api.service.analytics.trackers

import timber.log.Timber

import v.a_2

import y.c_2

/**
 * Forwards logger messages to Timber under the "Amplitude" tag.
 */
internal class AmplitudeTimberLogger : a_2 {

    companion object {
        private const val TAG = "Amplitude"
    }

    var logMode: a_2.a_3 = a_2.a_3.DEBUG

    override fun debug(message: String) {
        // Timber applies a tag only to the next log call, so each method sets it again.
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

    class Provider: c_2 {
        override fun getLogger(amplitude: y.a_2): a_2 {
            return AmplitudeTimberLogger()
        }
    }
}
