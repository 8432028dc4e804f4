package app.renderer

import android.graphics.Matrix
import android.view.Surface
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.utils.ShadowError

/**
 * A window of the streaming session, as MultiWindowManager drives it: its display and surface,
 * the cursor the remote side draws in it, its mode, and its end. The members with a body are
 * the ones a window may ignore.
 */
interface RendererCallback {
    val display: InternalDisplay

    fun getSurface(): Surface?
    fun getWidth(): Int
    fun getHeight(): Int
    fun setMatrix(matrix: Matrix)
    fun setCursorVisible(visible: Boolean)
    fun onWindowModeChanged(mode: DisplayMode)

    /**
     * Ends the window; a null error is a normal end.
     */
    fun finishFromError(error: ShadowError? = null)

    /**
     * The session is (re)connecting: the window waits for video again.
     */
    fun resetConnectionState() {}
    fun onChangeDisplayMode() {}
    fun requestNewWindow(display: InternalDisplay, window: Short) {}
    fun setCursorPosition(x: Int, y: Int) {}
    fun updateCursor(rgba: ByteArray?, width: Int, height: Int, hotspotX: Int, hotspotY: Int, cursorType: Int, cursorWidth: Float, cursorHeight: Float) {}
    fun setForceCursorInvisible(value: Boolean) {}
    fun setPointerCaptured(value: Boolean) {}
    fun setRenderingEnabled(enabled: Boolean) {}
    fun setAudioEnabled(enabled: Boolean) {}
    fun onDisplayChanged(internalDisplay: InternalDisplay, displayFlags: Short) {}
    fun onSurfaceResized(width: Int, height: Int) {}
    fun onFrameData(frame: ByteArray?, width: Int, height: Int, stride: Int, format: Int, rotation: Int, scaleX: Float, scaleY: Float) {}
    fun onRendererStart() {}
    fun onRendererStop() {}
}
