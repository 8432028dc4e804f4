/*
 * Draws gradient dividers between adjacent setting rows in a RecyclerView and reserves the spacing
 * they need. Each row's type comes from treating the adapter's view type as an ordinal of
 * SettingItem.ItemType. A single rule, shouldDrawDivider, decides whether a divider follows a row.
 * getItemOffsets and onDraw both apply that rule, so the space opened by the offsets lines up with
 * where the stroke is painted. Section and centered-label rows that are not first in the list also
 * get extra top spacing.
 */
package list

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import ui.item.SettingItem

class GradientDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val dividerPaint: Paint = Paint()
    private val startColor: Int
    private val endColor: Int

    private val strokeHeight: Int
    private val horizontalInset: Int
    private val verticalInset: Int

    init {
        this.startColor = getColor(context, R.color.dividerGradientStart)
        this.endColor = getColor(context, R.color.dividerGradientEnd)

        // getDimension returns pixels as a float, and the value is truncated to whole pixels here.
        this.strokeHeight =
            context.resources.getDimension(R.dimen.dividerStrokeHeight).toInt()
        this.horizontalInset =
            context.resources.getDimension(R.dimen.dividerHorizontalInset).toInt()
        this.verticalInset =
            context.resources.getDimension(R.dimen.dividerVerticalInset).toInt()
    }

    private fun getColor(context: Context, id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    /**
     * Returns null when there is no adapter, when the position is out of range (for example -1 for
     * the row before the first one, or past the last row), or when the view type is not a valid
     * ItemType ordinal.
     */
    private fun getItemTypeAt(position: Int, parent: RecyclerView): SettingItem.ItemType? {
        val adapter = parent.adapter
        if (adapter == null || position < 0 || position >= adapter.itemCount) {
            return null
        }
        return SettingItem.ItemType.values().getOrNull(
            adapter.getItemViewType(position),
        )
    }

    private fun shouldDrawDivider(
        currentItemType: SettingItem.ItemType,
        nextItemType: SettingItem.ItemType?,
    ): Boolean {
        // A row with no known successor, such as the last row, never gets a divider.
        if (nextItemType == null) return false
        // A divider follows a checkbox, radio button or group row only when the next row is a
        // radio button or checkbox. For example, GROUP then CHECKBOX draws one, while CHECKBOX
        // then SECTION does not.
        return when (currentItemType) {
            SettingItem.ItemType.CHECKBOX, SettingItem.ItemType.RADIOBUTTON, SettingItem.ItemType.GROUP -> {
                nextItemType == SettingItem.ItemType.RADIOBUTTON || nextItemType == SettingItem.ItemType.CHECKBOX
            }

            else -> {
                false
            }
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)
        val currentItemType = getItemTypeAt(itemPosition, parent)
        val prevItemType = getItemTypeAt(itemPosition - 1, parent)
        val nextItemType = getItemTypeAt(itemPosition + 1, parent)
        // When a divider sits between two rows, the upper row gets verticalInset at the bottom and
        // the lower row gets verticalInset at the top. That makes a total gap of 2 *
        // verticalInset, and the stroke starts at the seam between the two insets.
        if (prevItemType != null && shouldDrawDivider(
                prevItemType,
                currentItemType,
            )
        ) {
            outRect.top += verticalInset
        }
        if (currentItemType != null && shouldDrawDivider(
                currentItemType,
                nextItemType,
            )
        ) {
            outRect.bottom += verticalInset
        }
        // This is added on top of any divider inset, but for these row types the divider rule
        // never adds a top inset, so the extra spacing is exactly 2 * verticalInset. The first row
        // gets none because it has no previous type.
        if (currentItemType == SettingItem.ItemType.SECTION && prevItemType != null) {
            outRect.top += 2 * verticalInset
        }
        if (currentItemType == SettingItem.ItemType.CENTERED_LABEL && prevItemType != null) {
            outRect.top += 2 * verticalInset
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        for (index in 0..<childCount) {
            val child = parent.getChildAt(index)
            val itemPosition = parent.getChildAdapterPosition(child)
            val currentItemType = getItemTypeAt(itemPosition, parent)
            val nextItemType = getItemTypeAt(itemPosition + 1, parent)
            if (currentItemType != null && shouldDrawDivider(
                    currentItemType,
                    nextItemType,
                )
            ) {
                // The gradient is built only once, spanning the horizontal extent of the first
                // child that draws a divider, and the same paint is reused for all later dividers
                // and frames.
                if (this.dividerPaint.shader == null) {
                    this.dividerPaint.shader = LinearGradient(
                        child.left.toFloat(),
                        child.bottom.toFloat(),
                        child.right.toFloat(),
                        child.bottom.toFloat(),
                        this.startColor,
                        this.endColor,
                        Shader.TileMode.CLAMP,
                    )
                }

                // The stroke is inset horizontally on both sides and begins verticalInset below
                // the child, which is inside the bottom offset reserved in getItemOffsets.
                canvas.drawRect(
                    (child.left + horizontalInset).toFloat(),
                    (child.bottom + verticalInset).toFloat(),
                    (child.right - horizontalInset).toFloat(),
                    (child.bottom + verticalInset + this.strokeHeight).toFloat(),
                    this.dividerPaint,
                )
            }
        }
    }
}
