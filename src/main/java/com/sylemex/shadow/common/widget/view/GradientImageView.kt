/*
 * An image view that shows a gradient-coloured copy of its drawable while neither focused nor
 * hovered, and the original drawable otherwise. Each layout pass rebuilds the copy as a bitmap,
 * and focus and hover callbacks switch between the bitmap and the drawable captured in init.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.R

class GradientImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context, attributeSet, defStyle) {

    private var startColor: Int = 0
    private var endColor: Int = 0
    private lateinit var defaultDrawable: Drawable
    private lateinit var shader: Shader
    private var bitmap: Bitmap? = null

    init {
        context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.GradientImageView,
                0, 0).apply {
            try {
                startColor = getColor(R.styleable.GradientImageView_startColor, 0)
                endColor = getColor(R.styleable.GradientImageView_endColor, 0)
                // Captures the drawable the super constructor set from the layout, which becomes
                // the image shown on focus.
                defaultDrawable = drawable
            } finally {
                recycle()
            }
        }
    }

    private fun updateImage(hasFocus: Boolean) {
        // Before the first layout there is no bitmap, so the original drawable is shown whatever
        // the focus.
        if (hasFocus || bitmap == null) {
            setImageDrawable(defaultDrawable)
        } else {
            setImageBitmap(bitmap)
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        updateImage(gainFocus)
    }

    override fun onHoverChanged(hovered: Boolean) {
        super.onHoverChanged(hovered)
        // Hovering counts as focus, and un-hovering still shows the original while the view is
        // focused.
        updateImage(hovered || isFocused)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Diagonal gradient from the top-left to the bottom-right corner of the view, clamped
        // outside it.
        shader = LinearGradient(0f, 0f, width.toFloat(), height.toFloat(), intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP)
        // The bitmap takes its size from the drawable bounds' right and bottom, not from the view.
        val bitmap = Bitmap.createBitmap(drawable.getBounds().right, drawable.getBounds().bottom, Bitmap.Config.ARGB_8888)
        this.bitmap = bitmap

        val canvas = Canvas(bitmap)

        drawable.draw(canvas)
        val paint = Paint()
        paint.shader = shader
        // SRC_IN keeps the gradient only where the drawable drew pixels, scaled by their alpha.
        // Transparent areas stay transparent, so the image's shape is recoloured.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        // Checks focus but not hover, so a hovered, unfocused view switches to the bitmap after a
        // layout.
        if (!isFocused) {
            setImageBitmap(bitmap)
        }
    }
}
