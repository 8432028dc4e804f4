/*
 * Builds one overlay button as an ImageView with a generated id and layout params from the
 * inherited helper. Its image is a drawable made from the asset data whose ids match the button's
 * normal and pressed backgrounds. The layout's scale and alpha are then applied.
 */
package gamepad.overlay

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import app.controls.ControlViewHelper
import com.sylemex.shadow.gamepad.layout.model.LayoutAsset
import com.sylemex.shadow.gamepad.layout.model.LayoutButton

/** Constructs ImageView-based button views from a [LayoutButton] + assets. */
class ButtonFactory(private val context: Context, resources: Resources) : ControlViewHelper(resources) {

    private fun newButtonImageView(button: LayoutButton): ImageView {
        return ImageView(context).apply {
            // A generated id is unique at runtime, so other views' constraints can refer to this
            // one.
            id = View.generateViewId()
            layoutParams = buildLayoutParams(button)
        }
    }

    fun buildButtonView(control: LayoutButton, assets: List<LayoutAsset>): View {
        val view = newButtonImageView(control)

        // The first asset with a matching id wins; if none matches, orEmpty passes empty data
        // instead of null.
        val backgroundData = assets.firstOrNull { control.background == it.id }
            ?.data
            .orEmpty()

        val pressedBackgroundData = assets.firstOrNull { control.backgroundPressed == it.id }
            ?.data
            .orEmpty()

        val drawable = createStateDrawable(backgroundData, pressedBackgroundData)
        // A null scale or alpha falls back to 1f, leaving the view at full size and opaque.
        view.scaleX = control.scale ?: 1f
        view.scaleY = control.scale ?: 1f
        view.alpha = control.alpha ?: 1f
        view.setImageDrawable(drawable)
        return view
    }
}
