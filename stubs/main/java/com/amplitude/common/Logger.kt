/*
 * Stand-in for the Amplitude SDK's logger interface (see com.amplitude.core.Amplitude).
 */
package com.amplitude.common

interface Logger {
    enum class LogMode { DEBUG, INFO, WARN, ERROR, OFF }

    fun debug(message: String)
    fun error(message: String)
    fun info(message: String)
    fun warn(message: String)
}
