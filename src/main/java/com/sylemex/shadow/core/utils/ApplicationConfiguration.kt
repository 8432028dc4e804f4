package com.sylemex.shadow.core.utils

import com.sylemex.shadow.core.BuildConfig

/**
 * Holds the build flags. Subclasses supply only the version name and code. With isDebug and isDev
 * false and isBeta and isTargetStore true, file logging, Sentry, Amplitude, metrics and
 * OpenTelemetry are on, while debug, HTTP and service status logging are off.
 */
abstract class ApplicationConfiguration {
    abstract val versionName: String
    abstract val versionCode: Int
    private fun isDebug(): Boolean = false
    fun isBeta(): Boolean = true
    /**
     * Since isDev returns false, this follows only the build's USE_PREPROD flag.
     */
    fun isPreprod(): Boolean = BuildConfig.USE_PREPROD && !isDev()
    fun isDev(): Boolean = false

    private fun isTargetStore(): Boolean = true

    // Does NOT enable HTTP logging
    fun getEnableDebugLogging(): Boolean = isDebug()

    fun getEnableHttpLogging(): Boolean = isDebug()

    fun getEnableFileLogging(): Boolean = !isDebug()

    // Enable Sentry.io for non-debug types. Debug types are not logged
    val enableSentry: Boolean
        get() = !isDebug() && isTargetStore()

    // Enable Amplitude metrics
    val enableAmplitude: Boolean
        get() = !isDebug() && isTargetStore()

    fun getEnableServiceStatusLogging(): Boolean = isDebug()

    fun getFeatureDisplaySafeMode(): Boolean = true

    fun getEnableOpenTelemetry(): Boolean = !isDebug() && isBeta()

    val featureMultiScreen: Boolean
        get() = true

    val enableMetrics: Boolean
        get() = !isDebug() && isTargetStore()

    val featureRemoteControl: Boolean
        get() = true

    val featureGapFallbackIPv4: Boolean
        get() = true
}
