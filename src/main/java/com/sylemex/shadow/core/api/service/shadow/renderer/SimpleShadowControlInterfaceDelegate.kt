/*
 * Provides an open implementation of ShadowControlInterfaceDelegate in which every override gives
 * back a fixed neutral value: null for object results, 0 or 0f for numbers, false for booleans,
 * and an empty list or empty string. removeWindow does nothing. No method reads its arguments or
 * keeps any state, so calls can come in any order and can be repeated without effect. A subclass
 * overrides only the queries and commands it actually supports and inherits these answers for all
 * the others.
 */
package com.sylemex.shadow.core.api.service.shadow.renderer

import android.view.Surface

import com.sylemex.shadow.core.ShadowClientCursorPosition
import com.sylemex.shadow.core.ShadowClientResolution
import com.sylemex.shadow.core.ShadowClientScreenConfiguration
import com.sylemex.shadow.core.ShadowClientWindowFrame
import com.sylemex.shadow.core.ShadowControlInterfaceDelegate

open class SimpleShadowControlInterfaceDelegate : ShadowControlInterfaceDelegate() {
    /**
     * Null here means no resolution is reported for any screenId, and Kotlin's nullable return
     * type makes callers handle that absent case before reading from it.
     */
    override fun getResolution(screenId: Short): ShadowClientResolution? {
        return null
    }

    override fun getRefreshRate(screenId: Short): Float {
        return 0f
    }

    /**
     * arrayListOf() builds a new empty ArrayList on each call, so a caller that adds to the
     * returned list does not change what later calls return.
     */
    override fun getWindowIds(): ArrayList<Int> {
        return arrayListOf()
    }

    override fun getWindowsInScreen(screenId: Short): ArrayList<Int> {
        return arrayListOf()
    }

    override fun isWindowFullscreen(windowId: Short): Boolean {
        return false
    }

    override fun getAvailableScreens(): ArrayList<Int> {
        return arrayListOf()
    }

    /**
     * Reporting zero screens agrees with the empty list that getAvailableScreens returns.
     */
    override fun getNumbersOfScreen(): Short {
        return 0
    }

    override fun getConfiguration(screenId: Short): ShadowClientScreenConfiguration? {
        return null
    }

    override fun getScaling(screenId: Short): Float {
        return 0f
    }

    override fun getWindowScreen(windowId: Short): Short {
        return 0
    }

    override fun getWindowFrame(windowId: Short): ShadowClientWindowFrame? {
        return null
    }

    override fun getWindowWidth(windowId: Short): Short {
        return 0
    }

    override fun getWindowHeight(windowId: Short): Short {
        return 0
    }

    /**
     * The value 0 is returned even though getWindowIds lists no windows, so this id names no
     * window that this class reports.
     */
    override fun getPrimaryWindowId(): Short {
        return 0
    }

    override fun setAspectRatio(windowId: Short, aspectRatio: Float): Boolean {
        return false
    }

    override fun setClipboardData(data: String): Boolean {
        return false
    }

    /**
     * The return type is non-null, so the absence of clipboard text is expressed as an empty
     * string rather than null.
     */
    override fun getClipboardData(): String {
        return ""
    }

    override fun flushClipboard(): Boolean {
        return false
    }

    override fun needsUpdateClipboard(): Boolean {
        return false
    }

    override fun getCursorPosition(): ShadowClientCursorPosition? {
        return null
    }

    override fun isCursorInWindow(windowId: Short): Boolean {
        return false
    }

    override fun restoreResolution(screenId: Short): Boolean {
        return false
    }

    override fun setLocalResolution(screenId: Short, width: Short, height: Short, refreshRate: Float): Boolean {
        return false
    }

    override fun hideWindow(windowId: Short): Boolean {
        return false
    }

    override fun showWindow(windowId: Short): Boolean {
        return false
    }

    override fun isWindowFocused(windowId: Short): Boolean {
        return false
    }

    override fun focusWindow(windowId: Short): Boolean {
        return false
    }

    override fun setWindowSize(windowId: Short, width: Short, height: Short): Boolean {
        return false
    }

    /**
     * Unlike the Boolean setters, this returns a Short, and it is 0 for every windowId and
     * position.
     */
    override fun setWindowPosition(windowId: Short, x: Short, y: Short): Short {
        return 0
    }

    override fun addWindowWithFrame(frame: ShadowClientWindowFrame?): Short {
        return 0
    }

    /**
     * This is the only override with a Unit result, and its empty body leaves everything
     * unchanged.
     */
    override fun removeWindow(windowId: Short) {

    }

    override fun destroyWindow(windowId: Short): Boolean {
        return false
    }

    override fun getNextAvailableScreen(): Short {
        return 0
    }

    override fun addWindowWithOffset(previousWindowId: Short, offset: Float): Short {
        return 0
    }

    /**
     * Every argument is ignored, including the bitmap bytes, the hotspot and the scale factors, so
     * a null bytes value causes no error here.
     */
    override fun setCursorIcon(
        bytes: ByteArray?,
        width: Int,
        height: Int,
        hotX: Int,
        hotY: Int,
        length: Int,
        cursorScaleX: Float,
        cursorScaleY: Float
    ): Boolean {
        return false
    }

    override fun getCursorVisibility(): Boolean {
        return false
    }

    override fun setCursorVisibility(cursorVisible: Boolean): Boolean {
        return false
    }

    override fun setWindowFullscreen(windowId: Short, fullscreen: Boolean): Boolean {
        return false
    }

    override fun moveWindowToScreen(previousWindowId: Short, screenId: Short): Short {
        return 0
    }

    override fun setCursorPosition(previousWindowId: Short, x: Int, y: Int): Boolean {
        return false
    }

    /**
     * No Android Surface is handed out for any windowId.
     */
    override fun getVideoView(windowId: Short): Surface? {
        return null
    }

}
