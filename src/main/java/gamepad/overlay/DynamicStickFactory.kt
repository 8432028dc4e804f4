/*
 * Wraps a single analog stick in a DynamicJoystickView container. buildStick copies the dynamic
 * stick model into a plain LayoutStick and lets StickControlFactory build the stick view from it.
 * It then adds that view to the container and rewrites the view's eight edge constraints.
 * applyConstraints casts the stick's existing layoutParams to ConstraintLayout.LayoutParams, so
 * the stick view must already carry that type or the cast throws.
 */
package gamepad.overlay

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.controls.ControlViewHelper
import app.joystick.DynamicJoystickView
import com.sylemex.shadow.gamepad.layout.model.LayoutAsset
import com.sylemex.shadow.gamepad.layout.model.LayoutDynamicStick
import com.sylemex.shadow.gamepad.layout.model.LayoutStick
import com.sylemex.shadow.gamepad.layout.model.base.LayoutControl

/** Constructs analog stick views within a [DynamicJoystickView] container based on a
 *  [LayoutDynamicStick] + assets. Delegates the actual stick rendering to [StickControlFactory]. */
class DynamicStickFactory(
    private val context: Context,
    resources: Resources,
) : ControlViewHelper(resources) {

    /**
     * One StickControlFactory is created per instance and reused for every stick it builds.
     */
    private val stickFactory = StickControlFactory(context, resources)

    private fun newContainer(): DynamicJoystickView {
        return DynamicJoystickView(context).apply {
            id = View.generateViewId()
            // The width is MATCH_CONSTRAINT, so it comes from horizontal constraints, which are
            // not set on the container here; the height fills the parent.
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * Only the exact string "PARENT" maps to the parent id; null or any other control id becomes
     * UNSET. For example, leftToLeftOf = "PARENT" gives PARENT_ID, while leftToRightOf = "btn_a"
     * gives UNSET, so a stick can only anchor to its container's edges.
     */
    private fun toConstraintId(value: String?): Int {
        return if (value == "PARENT") ConstraintLayout.LayoutParams.PARENT_ID else ConstraintLayout.LayoutParams.UNSET
    }

    /**
     * Arguments are passed by position, so any change to LayoutStick's constructor order must be
     * matched here field for field.
     */
    private fun toLayoutStick(stick: LayoutDynamicStick): LayoutStick {
        return LayoutStick(
            stick.id,
            stick.height,
            stick.width,
            stick.background,
            stick.backgroundPressed,
            stick.thumb,
            stick.leftToLeftOf,
            stick.leftToRightOf,
            stick.topToTopOf,
            stick.topToBottomOf,
            stick.rightToRightOf,
            stick.rightToLeftOf,
            stick.bottomToBottomOf,
            stick.bottomToTopOf,
            stick.marginTop,
            stick.marginBottom,
            stick.marginLeft,
            stick.marginRight,
            stick.scale,
            stick.alpha
        )
    }

    /**
     * Overwrites all eight edge constraints, clearing any the stick factory set. Assigning
     * layoutParams back makes the view lay out again with them.
     */
    private fun applyConstraints(view: View, control: LayoutControl): View {
        val layoutParams = (view.layoutParams as ConstraintLayout.LayoutParams).apply {
            leftToLeft = toConstraintId(control.leftToLeftOf)
            leftToRight = toConstraintId(control.leftToRightOf)
            topToTop = toConstraintId(control.topToTopOf)
            topToBottom = toConstraintId(control.topToBottomOf)
            rightToRight = toConstraintId(control.rightToRightOf)
            rightToLeft = toConstraintId(control.rightToLeftOf)
            bottomToBottom = toConstraintId(control.bottomToBottomOf)
            bottomToTop = toConstraintId(control.bottomToTopOf)
        }
        view.layoutParams = layoutParams
        return view
    }

    fun buildStick(control: LayoutDynamicStick, assets: List<LayoutAsset>): View {
        val container = newContainer()
        // The stick is added to the container before its constraints are rewritten, so the
        // constraints resolve against the container.
        val stickView = stickFactory.buildStickView(toLayoutStick(control), assets)
        container.addView(stickView)
        applyConstraints(stickView, control)
        return container
    }
}
