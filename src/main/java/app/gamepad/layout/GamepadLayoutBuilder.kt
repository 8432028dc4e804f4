/*
 * Turns a LayoutGamepad model into a map from control id to a built view for a ConstraintLayout.
 * Sticks, dynamic sticks, buttons, triggers and d-pads each come from their own factory. Groups
 * are built last and receive the map filled so far. Anchors are resolved only after every view
 * exists, so a control may anchor to any other regardless of build order, and groups get no
 * constraints here.
 */
package app.gamepad.layout

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.sylemex.shadow.gamepad.layout.model.LayoutButton
import com.sylemex.shadow.gamepad.layout.model.LayoutDpad
import com.sylemex.shadow.gamepad.layout.model.LayoutDynamicStick
import com.sylemex.shadow.gamepad.layout.model.LayoutGamepad
import com.sylemex.shadow.gamepad.layout.model.LayoutGroup
import com.sylemex.shadow.gamepad.layout.model.LayoutStick
import com.sylemex.shadow.gamepad.layout.model.LayoutTrigger
import com.sylemex.shadow.gamepad.layout.model.base.LayoutControl
import gamepad.overlay.ButtonFactory
import gamepad.overlay.DpadFactory
import gamepad.overlay.DynamicStickFactory
import gamepad.overlay.GroupFactory
import gamepad.overlay.StickControlFactory
import gamepad.overlay.TriggerControlFactory

class GamepadLayoutBuilder(context: Context, resources: Resources) {
    private val buttonFactory = ButtonFactory(context, resources)
    private val triggerFactory = TriggerControlFactory(context, resources)
    private val stickFactory = StickControlFactory(context, resources)
    private val dynamicStickFactory = DynamicStickFactory(context, resources)
    private val dpadFactory = DpadFactory(context, resources)
    private val groupFactory = GroupFactory(context)

    // "PARENT" anchors to the parent layout; an id without a built view leaves that side unconstrained.
    private fun resolveAnchorId(anchorId: String?, viewMap: Map<String, View>): Int {
        return if (anchorId == "PARENT") {
            ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            // A null anchor finds no entry and yields View.NO_ID; otherwise the anchor view's
            // integer id is used, so an anchor view whose id is View.NO_ID also leaves the side
            // unconstrained.
            viewMap[anchorId]?.id ?: View.NO_ID
        }
    }

    /**
     * Returns the control's view, or null when its id has no view. The existing params must be
     * ConstraintLayout.LayoutParams or the cast throws. All eight sides are reassigned, so a side
     * the model leaves unset becomes View.NO_ID.
     */
    private fun applyConstraints(control: LayoutControl, viewMap: Map<String, View>): View? {
        return viewMap[control.id]?.also { view ->
            val params = view.layoutParams as ConstraintLayout.LayoutParams

            params.apply {
                leftToLeft = resolveAnchorId(control.leftToLeftOf, viewMap)
                leftToRight = resolveAnchorId(control.leftToRightOf, viewMap)

                topToTop = resolveAnchorId(control.topToTopOf, viewMap)
                topToBottom = resolveAnchorId(control.topToBottomOf, viewMap)

                rightToRight = resolveAnchorId(control.rightToRightOf, viewMap)
                rightToLeft = resolveAnchorId(control.rightToLeftOf, viewMap)

                bottomToBottom = resolveAnchorId(control.bottomToBottomOf, viewMap)
                bottomToTop = resolveAnchorId(control.bottomToTopOf, viewMap)
            }
            // Setting the params back makes the view lay itself out again with the new
            // constraints.
            view.layoutParams = params
        }
    }

    fun buildViewMap(gamepad: LayoutGamepad): Map<String, View> {
        val viewMap = mutableMapOf<String, View>()

        gamepad.let { g ->
            g.sticks?.forEach {
                viewMap[it.id] = stickFactory.buildStickView(it, g.assets)
            }

            g.dynamicSticks?.forEach {
                viewMap[it.id] = dynamicStickFactory.buildStick(it, g.assets)
            }

            // Every kind of control shares one map, so a later control with the same id replaces
            // the earlier view.
            g.buttons.forEach {
                viewMap[it.id] = buttonFactory.buildButtonView(it, g.assets)
            }

            g.triggers.forEach {
                // Trigger ids are nullable in the model, and !! throws if one is null.
                viewMap[it.id!!] = triggerFactory.buildTriggerView(it, g.assets)
            }

            g.dpad.forEach {
                viewMap[it.id] = dpadFactory.buildDpadView(it, g.assets)
            }

            // Groups come after the other controls so the group factory can find their views in
            // the map; a group can also see groups listed before it.
            g.groups.forEach { group ->
                viewMap[group.id] = groupFactory.createGroupView(group, viewMap)
            }

            // An anchor resolves only if its view is already in the map, which is why constraints
            // wait until every view is built.
            g.buttons.forEach { applyConstraints(it, viewMap) }
            g.triggers.forEach { applyConstraints(it, viewMap) }
            g.sticks?.forEach { applyConstraints(it, viewMap) }
            g.dynamicSticks?.forEach { applyConstraints(it, viewMap) }
            g.dpad.forEach { applyConstraints(it, viewMap) }
        }
        return viewMap
    }
}
