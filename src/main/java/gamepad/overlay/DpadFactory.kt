/*
 * Builds a D-pad as an AppCompatImageView with a generated id and inherited layout params. Its
 * image is a drawable made from the asset data matched to the pad's background and
 * pressed-background ids. Unlike the button path, no scale or alpha is applied here.
 */
package gamepad.overlay

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.controls.ControlViewHelper
import com.sylemex.shadow.gamepad.layout.model.LayoutAsset
import com.sylemex.shadow.gamepad.layout.model.LayoutDpad

/** Constructs D-Pad views from a [LayoutDpad] + assets. */
class DpadFactory(private val context: Context, resources: Resources) : ControlViewHelper(resources) {

    private fun newDpadImageView(dpad: LayoutDpad): AppCompatImageView {
        return AppCompatImageView(context).apply {
            id = View.generateViewId()
            layoutParams = buildLayoutParams(dpad)
        }
    }

    fun buildDpadView(control: LayoutDpad, assets: List<LayoutAsset>): View {
        val view = newDpadImageView(control)

        // The first asset with a matching id is used; with no match, empty data is passed rather
        // than null.
        val upDrawable = assets.firstOrNull { control.background == it.id }
            ?.data
            .orEmpty()

        val downDrawable = assets.firstOrNull { control.backgroundPressed == it.id }
            ?.data
            .orEmpty()

        view.setImageDrawable(createStateDrawable(upDrawable, downDrawable))
        return view
    }
}
