/*
 * Gives every RecyclerView item a fixed gap on its right edge when horizontal, or on its top when
 * vertical.
 */
package app.banner

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class SpacingDecoration(private val spacing: Int, private val orientation: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any other orientation value leaves outRect unchanged, so no gap is added.
        when (orientation) {
            RecyclerView.HORIZONTAL -> outRect.right = spacing
            RecyclerView.VERTICAL -> outRect.top = spacing
        }
    }
}
