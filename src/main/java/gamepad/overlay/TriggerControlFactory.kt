/*
 * Turns a LayoutTrigger into an ImageView with a new id and layout params. It shows a state
 * drawable built from its normal and pressed assets, plus optional scale and alpha.
 */
package gamepad.overlay

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import app.controls.ControlViewHelper
import com.sylemex.shadow.gamepad.layout.model.LayoutAsset
import com.sylemex.shadow.gamepad.layout.model.LayoutTrigger

class TriggerControlFactory(
    private val context: Context,
    resources: Resources
) : ControlViewHelper(resources) {

    private fun newTriggerView(trigger: LayoutTrigger): ImageView {
        return ImageView(context).apply {
            id = View.generateViewId()
            layoutParams = buildLayoutParams(trigger)
        }
    }

    fun buildTriggerView(control: LayoutTrigger, assets: List<LayoutAsset>): View {
        val view = newTriggerView(control)

        val bgId = control.background
        val bgUri = assets.find { bgId == it.id }?.data ?: ""

        val bgPressedId = control.backgroundPressed
        val bgPressedUri = assets.find { bgPressedId == it.id }?.data ?: ""

        val bgDrawable = createStateDrawable(bgUri, bgPressedUri)

        // A null scale or alpha falls back to 1, meaning natural size and fully opaque. One scale
        // value is used for both axes.
        view.scaleX = control.scale ?: 1f
        view.scaleY = control.scale ?: 1f
        view.alpha = control.alpha ?: 1f
        // Here the state drawable is the image content, whereas the stick factory sets it as the
        // view background.
        view.setImageDrawable(bgDrawable)

        return view
    }
}
