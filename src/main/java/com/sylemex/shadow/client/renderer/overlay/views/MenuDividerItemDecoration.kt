/*
 * Draws a thin menu divider along the bottom edge of each RecyclerView row except the last, inside
 * the padding when the list clips to it.
 */
package com.sylemex.shadow.client.renderer.overlay.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import res.R

internal class MenuDividerItemDecoration(context: Context) : DividerItemDecoration(
    context,
    DividerItemDecoration.VERTICAL
) {
    private val bounds = Rect()

    init {
        // setDrawable is only called when the resource resolves.
        ContextCompat.getDrawable(context, R.drawable.divider_menu_thin)?.let(::setDrawable)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        canvas.save()

        val left: Int
        val right: Int
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(
                left, parent.paddingTop, right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount
        val lastChild = childCount - 1
        // Stops one short of the last child so no divider follows the final row; with 3 children
        // it draws for indices 0 and 1, and with 0 children lastChild is -1 and the range is
        // empty.
        for (i in 0 until lastChild) {
            val child: View = parent.getChildAt(i)

            parent.getDecoratedBoundsWithMargins(child, bounds)

            val bottom: Float =
                bounds.bottom + Math.rint(child.translationY.toDouble()).toFloat()
            // The divider fills the intrinsicHeight pixels just above the row's decorated bottom,
            // shifted by the rounded translationY so it follows rows while they animate.
            val top: Float = bottom - (drawable?.intrinsicHeight ?: 0)

            drawable?.setBounds(left, top.toInt(), right, bottom.toInt())
            drawable?.draw(canvas)
        }

        canvas.restore()
    }
}
