/*
 * Turns a LayoutStick into a JoystickView with a new view id and layout params from the shared
 * helper. It gets a normal and pressed background built from assets matched by id. An optional
 * thumb image is decoded from a Base64 asset. The thumb is kept centred and sized at 0.4 of the
 * view.
 */
package gamepad.overlay

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.view.View
import app.controls.ControlViewHelper
import app.joystick.JoystickView
import com.sylemex.shadow.gamepad.layout.model.LayoutAsset
import com.sylemex.shadow.gamepad.layout.model.LayoutStick

class StickControlFactory(
    private val context: Context,
    private val resources: Resources
) : ControlViewHelper(resources) {

    private fun newStickView(stick: LayoutStick): JoystickView {
        return JoystickView(context).apply {
            id = View.generateViewId()
            layoutParams = buildLayoutParams(stick)
        }
    }

    fun buildStickView(control: LayoutStick, assets: List<LayoutAsset>): View {
        val view = newStickView(control)

        val bgId = control.background
        // A missing asset yields an empty string, which is passed to createStateDrawable as is;
        // the pressed lookup below does the same.
        val bgUri = assets.find { bgId == it.id }?.data ?: ""

        val bgPressedId = control.backgroundPressed
        val bgPressedUri = assets.find { bgPressedId == it.id }?.data ?: ""

        val bgDrawable = createStateDrawable(bgUri, bgPressedUri)
        view.background = bgDrawable

        //<editor-fold desc="Thumb">
        val thumbId = control.thumb
        val thumbAsset = assets.find { it.id == thumbId }
        // Without a matching asset or a decodable bitmap, buttonDrawable keeps whatever
        // JoystickView set itself.
        if (thumbAsset != null) {
            val thumbBitmap = decodeBase64Bitmap(thumbAsset.data)
            if (thumbBitmap != null) {
                view.buttonDrawable = BitmapDrawable(resources, thumbBitmap)
            }
        }
        view.fixedCenter = true
        view.buttonSizeRatio = 0.4f
        //</editor-fold>

        return view
    }
}
