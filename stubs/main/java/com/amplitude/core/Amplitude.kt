/*
 * Stand-in for the Amplitude analytics SDK (com.amplitude:analytics-android), which no registry
 * here serves. Analytics services are not rebuilt: this keeps the members the app calls, logs each
 * tracked event through the configured logger and keeps it in memory; nothing is sent anywhere.
 */
package com.amplitude.core

import com.amplitude.core.events.BaseEvent

open class Amplitude(val configuration: Configuration) {

    val logger = configuration.loggerProvider.getLogger(this)

    /** The events tracked so far, oldest first. */
    val events: MutableList<BaseEvent> = mutableListOf()

    fun track(event: BaseEvent) {
        synchronized(events) { events += event }
        logger.debug("Tracked ${event.eventType}")
    }
}

/** The settings the app gives the SDK. */
open class Configuration(
    val apiKey: String,
    val loggerProvider: LoggerProvider,
    val serverZone: ServerZone
)

/** Where the events would be stored. */
enum class ServerZone { US, EU }

/** Gives the SDK its logger. */
interface LoggerProvider {
    fun getLogger(amplitude: Amplitude): com.amplitude.common.Logger
}
