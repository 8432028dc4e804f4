/*
 * Turns a LayoutControl's dp sizes and margins into ConstraintLayout parameters and builds pressed
 * and default image drawables from base64 strings. Subclasses call buildLayoutParams and
 * createStateDrawable, and both scale by the display density taken from the shared resources.
 */
package app.controls

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.util.Base64
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.sylemex.shadow.gamepad.layout.model.base.LayoutControl

abstract class ControlViewHelper(private val resources: Resources) {

  // A missing size means the view wraps its content.
  private fun dpToPx(dp: Int?): Int =
    if (dp != null) (dp * resources.displayMetrics.density).toInt()
    else ViewGroup.LayoutParams.WRAP_CONTENT

  /**
   * Empty input yields null without decoding; BitmapFactory also returns null when the decoded
   * bytes are not a readable image.
   */
  protected fun decodeBase64Bitmap(base64: String): Bitmap? {
    if (base64.isEmpty()) return null

    return Base64.decode(base64, Base64.DEFAULT).let { imageBytes ->
      BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }
  }

  protected fun buildLayoutParams(control: LayoutControl): ConstraintLayout.LayoutParams {
    val layoutParams = ConstraintLayout.LayoutParams(dpToPx(control.width), dpToPx(control.height))
    layoutParams.run {
      // Missing margins count as 0; for example, 8 dp at density 2.5 gives 20 px, and toInt
      // truncates any fraction.
      leftMargin = ((control.marginLeft ?: 0) * resources.displayMetrics.density).toInt()
      rightMargin = ((control.marginRight ?: 0) * resources.displayMetrics.density).toInt()
      topMargin = ((control.marginTop ?: 0) * resources.displayMetrics.density).toInt()
      bottomMargin = ((control.marginBottom ?: 0) * resources.displayMetrics.density).toInt()
    }
    return layoutParams
  }

  protected fun createStateDrawable(defaultBase64: String, pressedBase64: String): StateListDrawable {
    val defaultBitmap = decodeBase64Bitmap(defaultBase64)?.let { bitmap ->
      BitmapDrawable(resources, bitmap)
    }
    val pressedBitmap = decodeBase64Bitmap(pressedBase64)?.let { bitmap ->
      BitmapDrawable(resources, bitmap)
    }

    val stateDrawable = StateListDrawable()
    stateDrawable.apply {
      // The pressed entry must come before the empty state set, because StateListDrawable uses the
      // first matching entry and an empty set matches every state. Either drawable may be null
      // when its string is empty or undecodable.
      addState(intArrayOf(android.R.attr.state_pressed), pressedBitmap)
      addState(intArrayOf(), defaultBitmap)
    }

    return stateDrawable
  }
}
