/*
 * A text view whose paint carries a gradient shader while neither focused nor hovered, and draws
 * plain text otherwise. The shader is built on each layout, and the focus and hover callbacks then
 * turn it on or off.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.R

class GradientTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attributeSet, defStyle) {

    private var startColor: Int = 0
    private var endColor: Int = 0
    /**
     * Stays null until the first layout, and until then updateShader does nothing.
     */
    private var shader: Shader? = null

    init {
        context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.GradientTextView,
                0, 0).apply {
            try {
                startColor = getColor(R.styleable.GradientTextView_startColor, 0)
                endColor = getColor(R.styleable.GradientTextView_endColor, 0)
            } finally {
                recycle()
            }
        }
    }

    private fun updateShader(hasFocus: Boolean) {
        if (shader == null) {
            return
        }

        if (hasFocus) {
            // Removing the shader makes the paint draw with the normal text colour.
            paint.shader = null
        } else {
            paint.shader = shader
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        updateShader(gainFocus)
    }

    override fun onHoverChanged(hovered: Boolean) {
        super.onHoverChanged(hovered)
        updateShader(hovered || isFocused)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The gradient spans the view width across and textSize pixels down, clamped past those
        // edges.
        shader = LinearGradient(0f, 0f, width.toFloat(), textSize, intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP)

        // Checks focus but not hover, so a hovered, unfocused view regains the gradient after a
        // layout.
        if (!isFocused) {
            paint.shader = shader
        }
    }
}
