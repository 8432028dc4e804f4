/*
 * Draws a colour gradient over one configured substring of the text. The substring and up to three
 * colours are read once from styled attributes at construction. When a layout pass changes the
 * view's bounds, the text is laid out again in a StaticLayout that matches the view's width,
 * padding, spacing and alignment, which gives a horizontal range for the gradient. The gradient is
 * attached as a span over the substring's first occurrence, and the view's text is replaced with
 * that spanned copy.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import app.R
import spans.GradientSpan

class HighlightGradientTextView @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    // Substring to tint; while it is null, applyGradient returns without touching the text.
    private var highlightText: String? = null
    // A colour of 0 is Color.TRANSPARENT, so a missing attribute becomes a colour that
    // applyGradient filters out.
    private var startColor = 0
    private var endColor = 0
    private var centerColor = 0

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.HighlightGradientTextView,
            0, 0
        ).apply {
            try {
                highlightText = getString(R.styleable.HighlightGradientTextView_highlightText)
                startColor = getColor(R.styleable.HighlightGradientTextView_startColor, 0)
                endColor = getColor(R.styleable.HighlightGradientTextView_endColor, 0)
                centerColor = getColor(R.styleable.HighlightGradientTextView_centerColor, 0)
            } finally {
                // Recycling in finally releases the TypedArray even if a read throws.
                recycle()
            }
        }
    }

    private fun applyGradient() {
        val highlightText = highlightText ?: return
        val spannableString = SpannableString(text)
        val textLength = spannableString.length
        // Horizontal padding is subtracted so the StaticLayout wraps lines at the width of the
        // text area.
        val width = measuredWidth - paddingLeft - paddingRight
        val alignment = textAlignment.toAlignment()

        val staticLayout =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder.obtain(
                    spannableString,
                    0,
                    textLength,
                    paint,
                    width
                )
                    .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                    .setIncludePad(includeFontPadding)
                    .setAlignment(alignment)
                    .build()
            } else {
                @Suppress("DEPRECATION")
                StaticLayout(
                    spannableString,
                    0,
                    textLength,
                    paint,
                    width,
                    alignment,
                    lineSpacingMultiplier,
                    lineSpacingExtra,
                    includeFontPadding
                )
            }

        val startLine = staticLayout.getLineForOffset(spannableString.indexOf(highlightText))

        if (startLine == -1) return

        // The gradient ends at the start line's right edge and begins the highlight's measured
        // width before it; a line ending at x=300 with a 120px highlight gives 180 to 300.
        val startX = staticLayout.getLineRight(startLine) - paint.measureText(highlightText)
        val endX = staticLayout.getLineRight(startLine)
        val start = spannableString.indexOf(highlightText)
        val end = start + highlightText.length

        if (start == -1) return

        val colors = listOf(startColor, centerColor, endColor)
            .filter { it != Color.TRANSPARENT }
            .toIntArray()

        // A gradient needs at least two stops, so with fewer than two non-transparent colours the
        // text is left unchanged.
        if (colors.size < 2) return

        // Stops are spaced evenly from 0 to 1: three colours give 0, 0.5 and 1; two give 0 and 1.
        val positions = colors.indices.map { it.times(1f / (colors.size - 1)) }.toFloatArray()
        val shader = LinearGradient(
            startX,
            0f,
            endX,
            lineHeight.toFloat(),
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
        // Exclusive bounds keep text inserted at either edge of the highlight out of the span.
        spannableString.setSpan(GradientSpan(shader), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(spannableString)
    }

    private fun Int.toAlignment(): Layout.Alignment =
        when (this) {
            // Center alignment maps to center, and gravity alignment follows the horizontal
            // gravity. Every other textAlignment is laid out as normal.
            TEXT_ALIGNMENT_CENTER -> Layout.Alignment.ALIGN_CENTER
            // The relative mask keeps the START/END bits, so END gravity is matched here as well
            // as RIGHT.
            TEXT_ALIGNMENT_GRAVITY -> when (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                Gravity.CENTER_HORIZONTAL -> Layout.Alignment.ALIGN_CENTER
                Gravity.END, Gravity.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_NORMAL
            }
            else -> Layout.Alignment.ALIGN_NORMAL
        }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) { // Only apply gradient if the layout has changed
            applyGradient()
        }
    }
}
