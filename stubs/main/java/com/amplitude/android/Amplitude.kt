/*
 * Stand-in for the Amplitude SDK's Android client and its configuration (see
 * com.amplitude.core.Amplitude): the Android configuration adds the context, batching, the
 * automatically captured events and the migration flag to the core settings.
 */
package com.amplitude.android

import android.content.Context
import com.amplitude.core.LoggerProvider
import com.amplitude.core.ServerZone

class Amplitude(configuration: Configuration) : com.amplitude.core.Amplitude(configuration)

class Configuration(
    apiKey: String,
    val context: Context,
    val useBatch: Boolean,
    loggerProvider: LoggerProvider,
    val autocapture: AutocaptureOptions,
    val migrateLegacyData: Boolean,
    serverZone: ServerZone
) : com.amplitude.core.Configuration(apiKey, loggerProvider, serverZone)

/** The events the SDK would capture by itself. */
class AutocaptureOptions {
    enum class Option { SESSIONS, APP_LIFECYCLES }

    val options: MutableSet<Option> = mutableSetOf()

    fun sessions() {
        options += Option.SESSIONS
    }

    fun appLifecycles() {
        options += Option.APP_LIFECYCLES
    }
}
