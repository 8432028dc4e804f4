/*
 * Supplies an empty body for each ShadowCallback event shown, so a subclass overrides only the
 * events it needs and every other event is received and dropped. Bodies written as `{}` and as `=
 * Unit` behave the same here, as both return Unit and do nothing. No state is kept, so the events
 * may arrive in any order and any number of times.
 */
package com.sylemex.shadow.core.api.service.shadow.renderer

import com.sylemex.shadow.core.ShadowCallback
import com.sylemex.shadow.core.ShadowClientAudioCodec
import com.sylemex.shadow.core.ShadowClientComponent
import com.sylemex.shadow.core.ShadowClientControlNotificationVr
import com.sylemex.shadow.core.ShadowClientControllerPower
import com.sylemex.shadow.core.ShadowClientControllerType
import com.sylemex.shadow.core.ShadowClientDebugInfo
import com.sylemex.shadow.core.ShadowClientInstallerStatus
import com.sylemex.shadow.core.ShadowClientPingInfo
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.ShadowClientVideoCodec

/**
 * This callback uses empty implementation of all methods. Intended to be overridden.
 */
open class SimpleShadowCallback : ShadowCallback() {
    /**
     * Each override here is open, so a subclass may replace any one of them on its own without
     * touching the rest.
     */
    override fun onWaitingStreamerTimeout() {}
    override fun onAppInitialized() {}
    override fun onVideoFallbackSoftware() {}
    override fun onVideoAvailable(windowId: Short, videoAvailable: Boolean) {}
    override fun onWaitingForVideo(windowId: Short) {}
    /**
     * The codec and window name arrive nullable; an override must handle null for both.
     */
    override fun onVideoConfigurationNotSupported(
        windowId: Short,
        windowName: String?,
        videoCodec: ShadowClientVideoCodec?, width: Int, height: Int
    ) {
    }

    override fun onVideoMatrixChanged(windowId: Short, matrix: ArrayList<Float>) {
    }

    override fun onVideoResolutionFallback(
        windowId: Short,
        windowName: String?,
        requestedWidth: Int,
        requestedHeight: Int,
        selectedWidth: Int,
        selectedHeight: Int
    ) {
    }

    /**
     * The haptic parameters arrive as Long values and are ignored here, so no vibration happens
     * unless a subclass acts on them.
     */
    override fun onGamepadHaptic(
        gamepadId: Byte,
        duration: Long,
        frequencyHigh: Long,
        frequencyLow: Long,
        amplitude: Long
    ) {
    }

    /**
     * Connection, name, power and type arrive together; an override that tracks gamepads must key
     * them by gamepadId, as nothing is stored here.
     */
    override fun onGamepadStateChange(
        gamepadId: Byte,
        connected: Boolean,
        name: String,
        power: ShadowClientControllerPower,
        type: ShadowClientControllerType
    ) {
    }

    override fun onGamepadToMouseChanged(on: Boolean) = Unit

    override fun onClientStopped(component: ShadowClientComponent, errorCode: Int) {}
    /**
     * Errors reported through this method are discarded unless a subclass overrides it, just like
     * the stop notice above.
     */
    override fun onClientError(component: ShadowClientComponent, errorCode: Int) {
    }

    override fun onAudioOutCodecChanged(codec: ShadowClientAudioCodec) {
    }

    override fun onVideoCodecUpdated(videoCodec: ShadowClientVideoCodec) {
    }

    override fun onStreamingProfileChanged(profile: ShadowClientStreamingProfile) {
    }

    override fun onToggleOverlay() = Unit
    override fun onConnectingToShadow(id: Short) = Unit
    override fun onGamepadToMouseSpeedUpdate(speed: Short) = Unit
    override fun onGamepadManagerStarted() = Unit

    /**
     * A subclass turning progress into a fraction must handle a maxProgress of 0 itself, since
     * nothing here checks it.
     */
    override fun onUpdateStatus(
        status: ShadowClientInstallerStatus,
        name: String,
        version: String,
        type: Int,
        progress: Int,
        maxProgress: Int,
        speed: Int
    ) {
    }

    override fun onDynamicBitrateStateChanged(on: Boolean) = Unit
    override fun onVmUpToDate() = Unit
    override fun onUpdateIsUpToDateError() = Unit
    override fun onUpdateDiskFull(diskspace: Int) = Unit
    override fun onUpdateEmergency() = Unit

    override fun onUpdateAtNextBoot() = Unit
    override fun onRemoteClientRequested(requested: Boolean) = Unit

    /**
     * Channel, status and reason arrive as plain strings and are not parsed or kept here.
     */
    override fun onChannelStatus(
        channel: String,
        status: String,
        reason: String
    ) {
    }

    /**
     * The rumble values arrive as signed bytes, so an override reading them as 0 to 255 must
     * convert them first.
     */
    override fun onGamepadVibration(id: Byte, leftRumble: Byte, rightRumble: Byte) = Unit
    override fun onSendVideoCodec(received: Boolean) = Unit
    override fun onSendAudioOutCodec(received: Boolean) = Unit
    override fun onSendToggleDynamicBitrate(received: Boolean) = Unit
    override fun onSendStreamingProfile(received: Boolean) = Unit
    override fun onStreamingReachable() {}
    override fun onSendResolution(id: Short, received: Boolean) = Unit

    override fun onUpdateAvailable(currentEnv: String, targetEnv: String) = Unit

    /**
     * Width and height arrive as Short, unlike the Int sizes passed to the video fallback methods
     * above.
     */
    override fun onCurrentDisplayResolutionChanged(
        screenId: Short,
        width: Short,
        height: Short,
        refreshRate: Float,
        scaling: Float
    ) = Unit

    override fun onVrNotification(notification: ShadowClientControlNotificationVr) = Unit

    override fun onDebugInfo(debugInfo: ShadowClientDebugInfo) = Unit

    /**
     * Like every other event here, ping updates are dropped unless a subclass overrides this
     * method.
     */
    override fun onPingUpdated(pingInfo: ShadowClientPingInfo) = Unit
}
