package app.renderer

import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.client.renderer.views.shadow.ShadowView

/**
 * The screen a RendererViewModel drives.
 */
interface RendererViewHost {
    val shadowView: ShadowView

    /**
     * Opens a new streaming window on the display with the given system id.
     */
    fun startWindow(displayId: Int, window: Short, mode: DisplayMode)
    fun openMenu()
    fun showKeyboard()
}
