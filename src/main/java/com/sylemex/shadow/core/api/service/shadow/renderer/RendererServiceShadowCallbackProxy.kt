/*
 * Relays every event that a ShadowCallback receives to the subscribers of a RendererService, so
 * the service can fan one native callback out to many listeners. Each override takes the same
 * path: it reads the service through a weak reference, takes its subscribers, turns them into an
 * iterable with CollectionUtils.toIterable, and calls the same-named method on each subscriber
 * with the arguments unchanged. The proxy's only state is that reference. Delivery order is
 * whatever order toIterable yields, and an event is dropped silently when the service has been
 * collected, has no subscribers, or toIterable returns null.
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

import java.lang.ref.WeakReference
import java.util.ArrayList

import util.CollectionUtils

/**
 * Proxy class that intercepts callbacks from [ShadowCallback] and forwards them to
 * all registered subscribers in [RendererService].
 *
 * If the parent [RendererService] is garbage collected, no callbacks will be dispatched.
 * All callback invocations are wrapped in null checks to ensure safe operation.
 */
class RendererServiceShadowCallbackProxy(
    rendererService: RendererService
) : ShadowCallback() {

    /**
     * Holding the service weakly means this callback object does not keep the service reachable,
     * so once the service is collected, get() returns null and every override below does nothing.
     */
    private val serviceRef = WeakReference(rendererService)
    /**
     * A getter rather than a stored value, so each access re-reads the reference; within one
     * override, the safe call evaluates it once, and all subscribers in that dispatch see the same
     * service.
     */
    private val service get() = serviceRef.get()

    /**
     * Three null exits are possible: a collected service, a null subscribers value, or a null
     * result from toIterable. In each case the call returns without notifying anyone. An exception
     * thrown by a subscriber is not caught here, so it leaves forEach and the remaining
     * subscribers are skipped for that event.
     */
    override fun onAppInitialized() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onAppInitialized() }
        }
    }

    /**
     * The codec object is handed to every subscriber as the same reference, with no copy made in
     * this method.
     */
    override fun onAudioOutCodecChanged(codec: ShadowClientAudioCodec) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onAudioOutCodecChanged(codec) }
        }
    }

    /**
     * All three strings are forwarded in their received order (channel, status, reason), so
     * subscribers must not assume any other argument order.
     */
    override fun onChannelStatus(channel: String, status: String, reason: String) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onChannelStatus(channel, status, reason) }
        }
    }

    /**
     * The integer error is passed through without mapping or validation; interpreting the code is
     * left entirely to each subscriber.
     */
    override fun onClientError(component: ShadowClientComponent, error: Int) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onClientError(component, error) }
        }
    }

    /**
     * Like onClientError, but with the errorCode parameter; the proxy does not tie the two events
     * together or track which component stopped.
     */
    override fun onClientStopped(component: ShadowClientComponent, errorCode: Int) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onClientStopped(component, errorCode) }
        }
    }

    /**
     * The Short stage is forwarded as is, with no widening or range check.
     */
    override fun onConnectingToShadow(stage: Short) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onConnectingToShadow(stage) }
        }
    }

    /**
     * Five values pass straight through in order; for example, width 1920, height 1080 and scales
     * 1.0f and 1.0f reach each subscriber as exactly those values, with no scaling applied here.
     */
    override fun onCurrentDisplayResolutionChanged(width: Short, height: Short, stamp: Short, scaleX: Float, scaleY: Float) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onCurrentDisplayResolutionChanged(width, height, stamp, scaleX, scaleY) }
        }
    }

    override fun onDebugInfo(debugInfo: ShadowClientDebugInfo) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onDebugInfo(debugInfo) }
        }
    }

    override fun onDynamicBitrateStateChanged(enabled: Boolean) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onDynamicBitrateStateChanged(enabled) }
        }
    }

    /**
     * The four Long arguments and the Byte id are forwarded without conversion, so any range
     * handling is each subscriber's concern.
     */
    override fun onGamepadHaptic(id: Byte, controllerNumber: Long, sequence: Long, timestamp: Long, size: Long) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onGamepadHaptic(id, controllerNumber, sequence, timestamp, size) }
        }
    }

    override fun onGamepadManagerStarted() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onGamepadManagerStarted() }
        }
    }

    /**
     * The name and the power and type values are forwarded together in one call, so a subscriber
     * sees a consistent snapshot of that controller's state change.
     */
    override fun onGamepadStateChange(id: Byte, connected: Boolean, name: String, power: ShadowClientControllerPower, type: ShadowClientControllerType) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onGamepadStateChange(id, connected, name, power, type) }
        }
    }

    override fun onGamepadToMouseChanged(enabled: Boolean) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onGamepadToMouseChanged(enabled) }
        }
    }

    override fun onGamepadToMouseSpeedUpdate(speed: Short) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onGamepadToMouseSpeedUpdate(speed) }
        }
    }

    /**
     * Parameter names stand as received, and the three Byte values keep their positions when
     * forwarded.
     */
    override fun onGamepadVibration(controllerNumber: Byte, minleft: Byte, minRight: Byte) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onGamepadVibration(controllerNumber, minleft, minRight) }
        }
    }

    /**
     * The same pingInfo instance goes to every subscriber in turn.
     */
    override fun onPingUpdated(pingInfo: ShadowClientPingInfo) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onPingUpdated(pingInfo) }
        }
    }

    override fun onRemoteClientRequested(requested: Boolean) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onRemoteClientRequested(requested) }
        }
    }

    override fun onSendAudioOutCodec(codec: Boolean) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onSendAudioOutCodec(codec) }
        }
    }

    /**
     * The resolution and the triggerReload flag are delivered in a single call, so a subscriber
     * never sees one without the other.
     */
    override fun onSendResolution(resolution: Short, triggerReload: Boolean) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onSendResolution(resolution, triggerReload) }
        }
    }

    override fun onSendStreamingProfile(enabled: Boolean) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onSendStreamingProfile(enabled) }
        }
    }

    override fun onSendToggleDynamicBitrate(enabled: Boolean) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onSendToggleDynamicBitrate(enabled) }
        }
    }

    override fun onSendVideoCodec(videoCodec: Boolean) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onSendVideoCodec(videoCodec) }
        }
    }

    /**
     * The profile object is shared across subscribers rather than copied in this method.
     */
    override fun onStreamingProfileChanged(profile: ShadowClientStreamingProfile) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onStreamingProfileChanged(profile) }
        }
    }

    override fun onStreamingReachable() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onStreamingReachable() }
        }
    }

    override fun onToggleOverlay() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onToggleOverlay() }
        }
    }

    override fun onUpdateAtNextBoot() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onUpdateAtNextBoot() }
        }
    }

    /**
     * Both environment strings are forwarded in order (current first, then target).
     */
    override fun onUpdateAvailable(currentEnv: String, targetEnv: String) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onUpdateAvailable(currentEnv, targetEnv) }
        }
    }

    /**
     * The Int argument is forwarded unchanged; the proxy attaches no unit or threshold to it.
     */
    override fun onUpdateDiskFull(spaceInsufficient: Int) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onUpdateDiskFull(spaceInsufficient) }
        }
    }

    override fun onUpdateEmergency() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onUpdateEmergency() }
        }
    }

    override fun onUpdateIsUpToDateError() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onUpdateIsUpToDateError() }
        }
    }

    /**
     * All seven arguments pass through with no range check, so a progress value above
     * approximateSize, for example, would reach subscribers unaltered.
     */
    override fun onUpdateStatus(status: ShadowClientInstallerStatus, name: String, version: String, approximateSize: Int, currentProgress: Int, errorState: Int, algorithm: Int) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onUpdateStatus(status, name, version, approximateSize, currentProgress, errorState, algorithm) }
        }
    }

    override fun onVideoAvailable(frameWidth: Short, available: Boolean) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onVideoAvailable(frameWidth, available) }
        }
    }

    override fun onVideoCodecUpdated(videoCodec: ShadowClientVideoCodec) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onVideoCodecUpdated(videoCodec) }
        }
    }

    /**
     * The nullable videoCodec and codec arguments are forwarded as null when absent; no default is
     * substituted, so subscribers must handle null themselves.
     */
    override fun onVideoConfigurationNotSupported(index: Short, videoCodec: String?, codec: ShadowClientVideoCodec?, numaConfig: Int, profile: Int) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onVideoConfigurationNotSupported(index, videoCodec, codec, numaConfig, profile) }
        }
    }

    override fun onVideoFallbackSoftware() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onVideoFallbackSoftware() }
        }
    }

    /**
     * Every subscriber receives the same ArrayList instance, so a change one subscriber makes to
     * it is visible to the subscribers called after it in the same dispatch.
     */
    override fun onVideoMatrixChanged(frameWidth: Short, matrix: ArrayList<Float>) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onVideoMatrixChanged(frameWidth, matrix) }
        }
    }

    /**
     * displayIndex may be null and is forwarded that way; the four Int arguments keep their
     * positions exactly.
     */
    override fun onVideoResolutionFallback(enabled: Short, displayIndex: String?, audioPropertyChangeListener: Int, audioQueueChanged: Int, extensionMode: Int, failure: Int) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onVideoResolutionFallback(enabled, displayIndex, audioPropertyChangeListener, audioQueueChanged, extensionMode, failure) }
        }
    }

    override fun onVmUpToDate() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onVmUpToDate() }
        }
    }

    /**
     * The notification object is passed by reference to each subscriber in iteration order.
     */
    override fun onVrNotification(notification: ShadowClientControlNotificationVr) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onVrNotification(notification) }
        }
    }

    /**
     * The Short waitTime is forwarded unchanged to each subscriber.
     */
    override fun onWaitingForVideo(waitTime: Short) {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onWaitingForVideo(waitTime) }
        }
    }

    /**
     * Same dispatch as the other overrides: the event is dropped if the service, its subscribers
     * or the iterable is missing, and otherwise every subscriber is called in order.
     */
    override fun onWaitingStreamerTimeout() {
        service?.subscribers?.let { subscribers ->
            CollectionUtils.toIterable(subscribers)?.forEach { it.onWaitingStreamerTimeout() }
        }
    }
}
