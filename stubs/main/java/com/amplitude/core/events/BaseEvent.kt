/*
 * Stand-in for the Amplitude SDK's event (see com.amplitude.core.Amplitude): the fields the app
 * sets on each event.
 */
package com.amplitude.core.events

open class BaseEvent {
    var eventType: String = ""
    var eventProperties: MutableMap<String, Any?>? = null
    var userProperties: MutableMap<String, Any?>? = null
    var userId: String? = null
    var deviceId: String? = null
}
