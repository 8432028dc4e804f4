/*
 * Forwards control requests to the control interface subscriber of a RendererService, reaching the
 * service only through a weak reference so this proxy never keeps it alive. Each override looks
 * the service up again on every call, asks it for its subscriber and passes the arguments through
 * unchanged. When the service has been collected, or no subscriber is returned, the call yields a
 * fixed neutral value instead: zero, false, an empty list, an empty string, a zeroed value object,
 * or null for the video surface. The weak reference is the only state, so calls need no particular
 * order.
 */
package com.sylemex.shadow.core.api.service.shadow.renderer

import android.view.Surface

import com.sylemex.shadow.core.ShadowClientCursorPosition
import com.sylemex.shadow.core.ShadowClientResolution
import com.sylemex.shadow.core.ShadowClientScreenConfiguration
import com.sylemex.shadow.core.ShadowClientWindowFrame
import com.sylemex.shadow.core.ShadowControlInterfaceDelegate

import java.lang.ref.WeakReference

/**
 * Kotlin's `?.` chain followed by `?:` gives each method a single path: forward when both links
 * exist, fall back otherwise, with no exception on a missing service.
 */
class RendererServiceShadowControlInterfaceDelegateProxy(rendererService: RendererService) : ShadowControlInterfaceDelegate() {

    /**
     * Holding the service weakly lets it be garbage collected while the core still holds this
     * delegate; after that, every call takes its fallback branch.
     */
    private val serviceRef = WeakReference(rendererService)

    /**
     * The reference is read anew on each call and the result is never cached, so a service
     * collected between two calls is noticed on the second.
     */
    private fun getService() = serviceRef.get()

    /**
     * A missing service yields window id 0, which the caller cannot tell apart from a subscriber
     * that itself returned 0.
     */
    override fun addWindowWithFrame(frame: ShadowClientWindowFrame?): Short =
        getService()?.getControlInterfaceSubscriber()?.addWindowWithFrame(frame)
            ?: 0

    override fun addWindowWithOffset(screenId: Short, offset: Float): Short =
        getService()?.getControlInterfaceSubscriber()?.addWindowWithOffset(screenId, offset)
            ?: 0

    override fun destroyWindow(windowId: Short) =
        getService()?.getControlInterfaceSubscriber()?.destroyWindow(windowId) ?: false

    override fun flushClipboard() = getService()?.getControlInterfaceSubscriber()?.flushClipboard() ?: false

    override fun focusWindow(windowId: Short) = getService()?.getControlInterfaceSubscriber()?.focusWindow(windowId) ?: false

    /**
     * A new empty list is built for each fallback call, so callers that modify the result do not
     * share one instance.
     */
    override fun getAvailableScreens() = getService()?.getControlInterfaceSubscriber()?.getAvailableScreens() ?: arrayListOf()

    override fun getClipboardData() = getService()?.getControlInterfaceSubscriber()?.getClipboardData() ?: ""

    /**
     * The fallback configuration has all six fields set to zero, so the width, height and rate
     * read from it are all 0 rather than absent.
     */
    override fun getConfiguration(screenId: Short) =
        getService()?.getControlInterfaceSubscriber()?.getConfiguration(screenId)
            ?: ShadowClientScreenConfiguration(0, 0, 0f, 0, 0, 0f)

    override fun getCursorPosition() = getService()?.getControlInterfaceSubscriber()?.getCursorPosition()
        ?: ShadowClientCursorPosition(0, 0, 0)

    override fun getCursorVisibility() = getService()?.getControlInterfaceSubscriber()?.getCursorVisibility() ?: false

    override fun getNextAvailableScreen(): Short = getService()?.getControlInterfaceSubscriber()?.getNextAvailableScreen() ?: 0

    override fun getNumbersOfScreen(): Short = getService()?.getControlInterfaceSubscriber()?.getNumbersOfScreen() ?: 0
    override fun getPrimaryWindowId(): Short = getService()?.getControlInterfaceSubscriber()?.getPrimaryWindowId() ?: 0

    override fun getRefreshRate(screenId: Short) =
        getService()?.getControlInterfaceSubscriber()?.getRefreshRate(screenId) ?: 0f

    override fun getResolution(screenId: Short) = getService()?.getControlInterfaceSubscriber()?.getResolution(screenId) ?:
        ShadowClientResolution(0, 0, 0f)

    override fun getScaling(screenId: Short) =
        getService()?.getControlInterfaceSubscriber()?.getScaling(screenId) ?: 0f

    /**
     * This method's return type is nullable, so unlike the others it needs no fallback: a missing
     * service or subscriber simply gives null.
     */
    override fun getVideoView(windowId: Short): Surface? =
        getService()?.getControlInterfaceSubscriber()?.getVideoView(windowId)

    /**
     * The fallback frame carries two zero longs, two zero shorts and false, built fresh on each
     * call.
     */
    override fun getWindowFrame(windowId: Short) = getService()?.getControlInterfaceSubscriber()?.getWindowFrame(windowId)
        ?: ShadowClientWindowFrame(0L, 0L, 0, 0, false)

    override fun getWindowHeight(windowId: Short): Short =
        getService()?.getControlInterfaceSubscriber()?.getWindowHeight(windowId) ?: 0

    override fun getWindowIds() = getService()?.getControlInterfaceSubscriber()?.getWindowIds() ?: arrayListOf()

    override fun getWindowScreen(windowId: Short): Short =
        getService()?.getControlInterfaceSubscriber()?.getWindowScreen(windowId) ?: 0

    override fun getWindowWidth(windowId: Short): Short =
        getService()?.getControlInterfaceSubscriber()?.getWindowWidth(windowId) ?: 0

    override fun getWindowsInScreen(screenId: Short) =
        getService()?.getControlInterfaceSubscriber()?.getWindowsInScreen(screenId) ?: arrayListOf()

    override fun hideWindow(windowId: Short) = getService()?.getControlInterfaceSubscriber()
        ?.hideWindow(windowId) ?: false

    override fun isCursorInWindow(windowId: Short) =
        getService()?.getControlInterfaceSubscriber()?.isCursorInWindow(windowId) ?: false

    override fun isWindowFocused(windowId: Short) =
        getService()?.getControlInterfaceSubscriber()?.isWindowFocused(windowId) ?: false

    override fun isWindowFullscreen(windowId: Short) =
        getService()?.getControlInterfaceSubscriber()?.isWindowFullscreen(windowId) ?: false

    override fun moveWindowToScreen(windowId: Short, screenId: Short): Short =
        getService()?.getControlInterfaceSubscriber()?.moveWindowToScreen(windowId, screenId)
            ?: 0

    override fun needsUpdateClipboard() =
        getService()?.getControlInterfaceSubscriber()?.needsUpdateClipboard() ?: false

    /**
     * `?: Unit` keeps the expression's type Unit whether or not the call was forwarded, so the
     * override still matches a method that returns nothing.
     */
    override fun removeWindow(windowId: Short) =
        getService()?.getControlInterfaceSubscriber()?.removeWindow(windowId) ?: Unit

    override fun restoreResolution(screenId: Short) =
        getService()?.getControlInterfaceSubscriber()?.restoreResolution(screenId) ?: false

    override fun setAspectRatio(windowId: Short, aspectRatio: Float) =
        getService()?.getControlInterfaceSubscriber()?.setAspectRatio(windowId, aspectRatio) ?: false

    override fun setClipboardData(data: String) = getService()?.getControlInterfaceSubscriber()?.setClipboardData(data) ?: false

    /**
     * All eight arguments, including a null buffer, reach the subscriber untouched; false comes
     * back only when there is nowhere to forward them.
     */
    override fun setCursorIcon(
        buffer: ByteArray?,
        width: Int,
        height: Int,
        hotspotX: Int,
        hotspotY: Int,
        pitch: Int,
        scaleX: Float,
        scaleY: Float
    ) = getService()?.getControlInterfaceSubscriber()?.setCursorIcon(buffer, width, height,
        hotspotX, hotspotY, pitch, scaleX, scaleY) ?: false

    override fun setCursorPosition(windowId: Short, x: Int, y: Int) =
        getService()?.getControlInterfaceSubscriber()?.setCursorPosition(windowId, x, y) ?: false

    override fun setCursorVisibility(cursorVisible: Boolean) =
        getService()?.getControlInterfaceSubscriber()?.setCursorVisibility(cursorVisible) ?: false

    override fun setLocalResolution(
        screenId: Short,
        width: Short,
        height: Short,
        refreshRate: Float
    ) = getService()?.getControlInterfaceSubscriber()?.setLocalResolution(
        screenId, width, height, refreshRate
    ) ?: false

    override fun setWindowFullscreen(windowId: Short, fullscreen: Boolean) =
        getService()?.getControlInterfaceSubscriber()?.setWindowFullscreen(windowId, fullscreen) ?: false

    /**
     * Unlike setWindowSize, which reports false on fallback, this call returns a Short and falls
     * back to 0.
     */
    override fun setWindowPosition(windowId: Short, x: Short, y: Short): Short =
        getService()?.getControlInterfaceSubscriber()?.setWindowPosition(windowId, x, y) ?: 0

    override fun setWindowSize(windowId: Short, width: Short, height: Short) =
        getService()?.getControlInterfaceSubscriber()?.setWindowSize(windowId, width, height) ?: false

    override fun showWindow(windowId: Short) =
        getService()?.getControlInterfaceSubscriber()?.showWindow(windowId) ?: false

}
