/*
 * An edit text that reads an optional focus elevation and ambient shadow color from its XML
 * attributes, applies the color once at construction, and raises itself only while focused.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.sylemex.shadow.R

class CompoundEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var focusElevation = 0f
    private var ambientShadowColor = 0

    init {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CompoundEditText,
            0, 0
        )

        try {
            // A missing value reads as 0 and turns the feature off.
            focusElevation = a.getDimension(R.styleable.CompoundEditText_focusElevation, 0f)
            ambientShadowColor = a.getColor(R.styleable.CompoundEditText_outlineAmbientShadowColor, 0)
        } finally {
            a.recycle()
        }

        // Zero means the attribute was absent, so the platform default shadow color is kept; the
        // outline shadow color property exists only from API 28.
        if (ambientShadowColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineAmbientShadowColor = ambientShadowColor
        }
    }

    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // With no configured elevation, focus changes leave elevation untouched; a value of 8
        // gives 8 while focused and 0 after focus leaves.
        if (focusElevation > 0) {
            elevation = if (focused) focusElevation else 0f
        }
    }
}
