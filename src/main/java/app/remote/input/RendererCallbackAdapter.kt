/*
 * Implements every RendererCallback member listed here as a no-op or an empty value. A subclass
 * such as ErrorRendererCallback then overrides only what it uses, which there is display and
 * finishFromError.
 */
package app.remote.input

import android.graphics.Matrix
import android.view.Surface

import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.display.InternalDisplay

import app.renderer.RendererCallback

/** This class is used to adapt [RendererCallback] for [RemoteControlViewModel] specifically. */
abstract class RendererCallbackAdapter : RendererCallback {
  override fun onDisplayChanged(
    internalDisplay: InternalDisplay,
    displayFlags: Short
  ) = Unit

  override fun setMatrix(matrix: Matrix) = Unit

  /**
   * Returns null for the surface and zero for the width and height below, so the adapter reports
   * no drawing target.
   */
  override fun getSurface(): Surface? = null

  override fun onSurfaceResized(width: Int, height: Int) = Unit

  override fun onFrameData(
    frame: ByteArray?,
    width: Int,
    height: Int,
    stride: Int,
    format: Int,
    rotation: Int,
    scaleX: Float,
    scaleY: Float
  ) = Unit

  override fun onRendererStart() = Unit

  override fun getHeight() = 0

  override fun getWidth() = 0

  override fun onRendererStop() = Unit

  override fun setCursorVisible(visible: Boolean) = Unit

  override fun setRenderingEnabled(enabled: Boolean) = Unit

  override fun setAudioEnabled(enabled: Boolean) = Unit

  override fun onWindowModeChanged(mode: DisplayMode) = Unit
}
