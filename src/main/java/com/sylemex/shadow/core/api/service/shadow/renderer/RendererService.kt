/*
 * Wraps at most one ShadowClient and forwards input, window, stream and lifecycle requests to it
 * or its controller, and every forward silently does nothing while no client exists. createClient
 * builds and starts a client wired to two proxies that are constructed with this service, and
 * removeClient detaches those proxies and drops both the client and its config. Callback
 * subscribers are kept in a list, and control-interface subscribers in a single slot, both exposed
 * through getters. Calls made before createClient or after removeClient have no effect, and
 * value-returning queries then fall back to false or -1.
 */
package com.sylemex.shadow.core.api.service.shadow.renderer

import com.sylemex.shadow.core.ClientConfig
import com.sylemex.shadow.core.ShadowClient
import com.sylemex.shadow.core.ShadowClientAudioCodec
import com.sylemex.shadow.core.ShadowClientControllerPower
import com.sylemex.shadow.core.ShadowClientControllerType
import com.sylemex.shadow.core.ShadowClientGamepadAxis
import com.sylemex.shadow.core.ShadowClientGamepadButton
import com.sylemex.shadow.core.ShadowClientMouseButton
import com.sylemex.shadow.core.ShadowClientMouseMode
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.ShadowClientVideoCodec
import com.sylemex.shadow.core.ShadowController
import com.sylemex.shadow.core.api.service.shadow.renderer.base.RendererServiceInterface
import com.sylemex.shadow.core.models.VmInfo

import timber.log.Timber

/**
 * Holds no locking, so the client reference and subscriber list are read and written without
 * synchronization.
 */
class RendererService: ShadowController(), RendererServiceInterface {
    private var client: ShadowClient? = null
    private var clientConfig: ClientConfig? = null
    private var controlInterfaceSubscriber: SimpleShadowControlInterfaceDelegate? = null
    /**
     * Internal and mutable, and getSubscribers returns this same list rather than a copy, so later
     * subscribe or unsubscribe calls show through it.
     */
    internal val subscribers: MutableList<SimpleShadowCallback> = mutableListOf()
    /**
     * Both proxies are created once per service and reused by every client that createClient
     * builds.
     */
    private val callbackProxy = RendererServiceShadowCallbackProxy(this)
    private val controlInterfaceDelegateProxy = RendererServiceShadowControlInterfaceDelegateProxy(this)

    override fun addScreen(screenId: Short) {
        client?.controller?.addScreen(screenId)
    }

    override fun bypassShadowManager() {
        client?.controller?.bypassShadowManager()
    }

    override fun closeWindow(screenId: Short) {
        client?.controller?.closeWindow(screenId)
    }

    /**
     * The config is stored first so that isDisplaySafeModeEnabled reflects it. The callback and
     * delegate proxies are attached before start() is called. A second call replaces the previous
     * client reference without stopping or detaching that client here.
     */
    override fun createClient(config: ClientConfig) {
        clientConfig = config
        client = ShadowClient.create(config).apply {
            setCallback(callbackProxy)
            setControlInterfaceDelegate(controlInterfaceDelegateProxy)
            start()
        }
    }

    override fun enableClipboardSync(enabled: Boolean) {
        client?.controller?.enableClipboardSync(enabled)
    }

    override fun enableRecording(enabled: Boolean) {
        client?.controller?.enableRecording(enabled)
    }

    fun getControlInterfaceSubscriber(): SimpleShadowControlInterfaceDelegate? {
        return controlInterfaceSubscriber
    }

    fun getSubscribers(): List<SimpleShadowCallback> {
        return subscribers
    }

    /**
     * Reports only that a client object is held, so it stays true after pauseClient or stopClient
     * until removeClient clears the reference.
     */
    override fun isClientRunning(): Boolean {
        return client != null
    }

    override fun isDisplaySafeModeEnabled(): Boolean {
        // With no config held, for example after removeClient, this reports false.
        return clientConfig?.displaySafeMode ?: false
    }

    /**
     * Returns false whatever the client state, even after startRemoteScreen.
     */
    override fun isRemoteScreenRunning(): Boolean {
        return false
    }

    override fun isRunningInEmergencyEnvironment(): Boolean {
        return client?.controller?.isRunningInEmergencyEnvironment() ?: false
    }

    override fun openWindow(screenId: Short) {
        client?.controller?.openWindow(screenId)
    }

    override fun pauseClient() {
        client?.pause()
    }

    /**
     * Unhooks the proxies and drops the references without calling stop(). Registered subscribers
     * are kept, so they still receive events once a new client is created.
     */
    override fun removeClient() {
        client?.setCallback(null)
        client?.setControlInterfaceDelegate(null)
        client = null
        clientConfig = null
    }

    override fun removeScreen(screenId: Short) {
        client?.controller?.removeScreen(screenId)
    }

    override fun restartStream() {
        client?.controller?.restartStream()
    }

    override fun resumeClient() {
        client?.play()
    }

    override fun sendAudioOutCodec(codec: ShadowClientAudioCodec) {
        client?.controller?.sendAudioOutCodec(codec)
    }

    override fun sendFlushKeyboard() {
        client?.controller?.sendFlushKeyboard()
    }

    override fun sendGamepadAxis(gamepadId: Byte, axis: ShadowClientGamepadAxis, value: Short) {
        client?.controller?.sendGamepadAxis(gamepadId, axis, value)
    }

    override fun sendGamepadButton(
        gamepadId: Byte,
        button: ShadowClientGamepadButton,
        pressed: Boolean
    ) {
        client?.controller?.sendGamepadButton(gamepadId, button, pressed)
    }

    override fun sendGamepadCompatibilityMode(enabled: Boolean) {
        client?.controller?.sendGamepadCompatibilityMode(enabled)
    }

    override fun sendGamepadHat(gamepadId: Byte, x: Float, y: Float) {
        client?.controller?.sendGamepadHat(gamepadId, x, y)
    }

    override fun sendGamepadPlug(
        name: String,
        power: ShadowClientControllerPower,
        type: ShadowClientControllerType
    ): Byte {
        // Yields -1 when there is no client or controller, which is the sentinel that
        // sendVirtualGameControllerPlug turns into null.
        return client?.controller?.sendGamepadPlug(name, power, type) ?: -1
    }

    override fun sendGamepadUnplug(gamepadId: Byte) {
        client?.controller?.sendGamepadUnplug(gamepadId)
    }

    override fun sendHidCode(code: Short, pressed: Boolean) {
        client?.controller?.sendHidCode(code, pressed)
    }

    override fun sendMouseButton(
        screenId: Short,
        mode: ShadowClientMouseMode,
        button: ShadowClientMouseButton,
        x: Int,
        y: Int,
        pressed: Boolean
    ) {
        client?.controller?.sendMouseButton(screenId, mode, button, x, y, pressed)
    }

    override fun sendMouseMotion(
        screenId: Short,
        mode: ShadowClientMouseMode,
        x: Int,
        y: Int
    ) {
        client?.controller?.sendMouseMotion(screenId, mode, x, y)
    }

    override fun sendMouseWheel(screenId: Short, x: Int, y: Int) {
        client?.controller?.sendMouseWheel(screenId, x, y)
    }

    override fun sendResolution(
        screenId: Short,
        width: Short,
        height: Short,
        scaleX: Float,
        scaleY: Float
    ) {
        client?.controller?.sendResolution(screenId, width, height, scaleX, scaleY)
    }

    override fun sendScanCode(code: Short, pressed: Boolean) {
        client?.controller?.sendScanCode(code, pressed)
    }

    override fun sendStreamingProfile(profile: ShadowClientStreamingProfile) {
        client?.controller?.sendStreamingProfile(profile)
    }

    override fun sendToggleDynamicBitrate() {
        client?.controller?.sendToggleDynamicBitrate()
    }

    override fun sendToggleGamepadToMouse() {
        client?.controller?.sendToggleGamepadToMouse()
    }

    override fun sendUnicode(code: Int, pressed: Boolean) {
        client?.controller?.sendUnicode(code, pressed)
    }

    override fun sendVirtualGameControllerPlug(name: String): Byte? {
        // Plugs a controller with fixed UNKNOWN power and XBOX_360 type. With no client the plug
        // yields -1 and this returns null, while an id such as 3 is returned as 3. A controller
        // that itself returns -1 also produces null.
        val result = sendGamepadPlug(name, ShadowClientControllerPower.UNKNOWN, ShadowClientControllerType.XBOX_360)
        return if (result == (-1).toByte()) null else result
    }

    override fun sendVirtualGameControllerUnplug(gamepadId: Byte) {
        sendGamepadUnplug(gamepadId)
    }

    override fun sendVirtualKey(key: Byte, pressed: Boolean) {
        client?.controller?.sendVirtualKey(key, pressed)
    }

    override fun sendWindowSizeChanged(screenId: Short, width: Float, height: Float) {
        // The request is logged even when no client exists to receive it.
        Timber.i("sendWindowSizeChanged($screenId, $width, $height)")
        client?.controller?.sendWindowSizeChanged(screenId, width, height)
    }

    override fun setBitrate(bitrate: Int) {
        client?.controller?.setBitrate(bitrate)
    }

    override fun setVideoCodec(codec: ShadowClientVideoCodec) {
        client?.controller?.setVideoCodec(codec)
    }

    override fun startDebugInfo() {
        client?.controller?.startDebugInfo()
    }

    override fun startRemoteControl(vmInfo: VmInfo) {
        // toShort keeps only the low 16 bits of the port, so 40000 becomes -25536 and 70000
        // becomes 4464.
        client?.startRemoteControl(vmInfo.ip, vmInfo.port.toShort(), vmInfo.token)
    }

    override fun startRemoteScreen(vmInfo: VmInfo) {
        // Uses the same address, truncated port and token handling as startRemoteControl, but
        // calls the screen variant.
        client?.startRemoteScreen(vmInfo.ip, vmInfo.port.toShort(), vmInfo.token)
    }

    override fun startUpdate() {
        client?.controller?.startUpdate()
    }

    override fun startWithoutRemoteScreen() {
        client?.controller?.startWithoutRemoteScreen()
    }

    override fun startWithoutUpdate() {
        client?.controller?.startWithoutUpdate()
    }

    override fun stopClient() {
        // Keeps the client reference, so forwards still reach the stopped client until
        // removeClient is called.
        client?.stop()
    }

    override fun stopDebugInfo() {
        client?.controller?.stopDebugInfo()
    }

    override fun subscribe(subscriber: SimpleShadowCallback) {
        // Does not check for duplicates, so adding the same subscriber twice registers it twice,
        // and each unsubscribe removes only one occurrence.
        subscribers.add(subscriber)
    }

    override fun throwCrashHandlerValidationException() {
        client?.controller?.throwCrashHandlerValidationException()
    }

    override fun unsubscribe(subscriber:  SimpleShadowCallback) {
        // Matches with equals and removes the first match, leaving the list unchanged if the
        // subscriber is absent.
        subscribers.remove(subscriber)
    }

    override fun unsubscribeAll() {
        // Empties both the callback list and the control-interface slot, but leaves the client and
        // its proxies attached.
        subscribers.clear()
        controlInterfaceSubscriber = null
    }

    override fun windowFocusGain(screenId: Short) {
        client?.controller?.windowFocusGain(screenId)
    }

    override fun windowFocusLost(screenId: Short) {
        client?.controller?.windowFocusLost(screenId)
    }

    override fun subscribe(subscriber: SimpleShadowControlInterfaceDelegate) {
        // Only one control-interface subscriber is kept, so a new registration replaces any
        // earlier one without notifying it.
        controlInterfaceSubscriber = subscriber
    }

    override fun unsubscribe(subscriber: SimpleShadowControlInterfaceDelegate) {
        // Clears the slot only when the passed subscriber is the one currently registered.
        if (controlInterfaceSubscriber === subscriber) {
            controlInterfaceSubscriber = null
        }
    }
}
