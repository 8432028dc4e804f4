/*
 * Leaves a solid gap below every setting row except sections, reserving the space in
 * getItemOffsets and filling it in onDraw. Both methods use the same rule, view type not equal to
 * the SECTION ordinal, so a painted strip always matches a reserved gap. The convenience
 * constructor uses a transparent color and 8 dp, which gives plain spacing with no visible line.
 */
package list

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ui.item.SettingItem

class SolidDividerDecoration(
    context: Context,
    dividerColor: Int,
    dividerHeightDp: Float
) : RecyclerView.ItemDecoration() {
    private val dividerHeight: Int
    private val dividerPaint = Paint().apply {
        style = Paint.Style.FILL
        color = dividerColor
    }

    /**
     * Defaults to a transparent 8 dp gap.
     */
    constructor(context: Context) : this(context, ContextCompat.getColor(context, android.R.color.transparent), 8f)

    init {
        // Converts dp to whole pixels by truncation. For example, 8 dp at density 2.0 gives 16 px.
        dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerHeightDp, context.resources.displayMetrics).toInt()
    }

    /**
     * Whether items of the given view type get a divider below them.
     */
    private fun isDividerType(type: Int): Boolean {
        // Any view type other than the SECTION ordinal qualifies, including types that are not
        // ItemType ordinals at all.
        return type != SettingItem.ItemType.SECTION.ordinal
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        var hasDividerGap = false
        // An ArrayIndexOutOfBoundsException thrown during the lookup is caught here, which leaves
        // hasDividerGap false and gives the item an empty rect.
        try {
            val itemAdapterPosition = parent.getChildAdapterPosition(view)
            val itemViewType = parent.adapter!!.getItemViewType(itemAdapterPosition)
            hasDividerGap = isDividerType(itemViewType)
        } catch (e: ArrayIndexOutOfBoundsException) {
            // No divider gap for this item.
        }

        if (hasDividerGap) {
            // set replaces the rect's earlier values rather than adding to them, so only the
            // bottom gap is reserved.
            outRect.set(0, 0, 0, dividerHeight)
        } else {
            outRect.setEmpty()
        }
    }

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            try {
                val child = parent.getChildAt(i)
                val itemAdapterPosition = parent.getChildAdapterPosition(child)
                val itemViewType = parent.adapter!!.getItemViewType(itemAdapterPosition)

                if (isDividerType(itemViewType)) {
                    // Fills exactly the dividerHeight strip reserved below the child, across the
                    // child's full width.
                    canvas.drawRect(
                        child.left.toFloat(),
                        child.bottom.toFloat(),
                        child.right.toFloat(),
                        child.bottom.toFloat() + dividerHeight,
                        dividerPaint
                    )
                }
            } catch (e: ArrayIndexOutOfBoundsException) {
                // Skip this child.
            }
        }
    }
}
