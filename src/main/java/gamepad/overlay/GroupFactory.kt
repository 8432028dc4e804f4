package gamepad.overlay

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.sylemex.shadow.gamepad.layout.model.LayoutGroup

/** Creates invisible group views that span the bounds of their child controls after layout. */
class GroupFactory(private val context: Context) {

    /**
     * @param groupInfo The group definition (child control IDs)
     * @param controls Map of control ID -> created View (only necessary for group children)
     * @return The group view (invisible container)
     */
    fun createGroupView(groupInfo: LayoutGroup, controls: Map<String, View>): View {
        return GroupLayout(groupInfo, controls, context).apply {
            // Starts at 0x0 with every edge unset. Its real size comes only from the constraints
            // set in onTimerTick.
            layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                leftToLeft = ConstraintLayout.LayoutParams.UNSET
                rightToRight = ConstraintLayout.LayoutParams.UNSET
                topToTop = ConstraintLayout.LayoutParams.UNSET
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            }
        }
    }

    private class GroupLayout(
        group: LayoutGroup,
        controls: Map<String, View?>,
        context: Context
    ) : View(context) {
        /**
         * An id missing from controls becomes a null entry and stays in the list.
         */
        private val items = group.group.map { controls[it] }
        private var ticks = 0

        private fun onTimerTick() {
            // Constrain each edge of this view to the outermost group control on that side
            val leftmost = items.filterNotNull().minByOrNull { it.left }
            val rightmost = items.maxByOrNull { it?.right ?: 0 }
            val topmost = items.filterNotNull().minByOrNull { it.top }
            val bottommost = items.maxByOrNull { it?.bottom ?: 0 }

            // Relies on the ConstraintLayout params set in createGroupView.
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.leftToLeft = leftmost?.id ?: ConstraintLayout.LayoutParams.UNSET
            params.rightToRight = rightmost?.id ?: ConstraintLayout.LayoutParams.UNSET
            params.topToTop = topmost?.id ?: ConstraintLayout.LayoutParams.UNSET
            params.bottomToBottom = bottommost?.id ?: ConstraintLayout.LayoutParams.UNSET
            layoutParams = params
            // Moves each child to the end of its parent's child list, so children draw over this
            // view and get touches first.
            items.forEach { it?.bringToFront() }
            requestLayout()
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            // Anchor once, after the child controls have had time to be laid out
            if (ticks < 1) {
                ticks++
                postDelayed({ onTimerTick() }, 500)
            }
            super.onLayout(changed, left, top, right, bottom)
        }
    }
}
