/*
 * Two text views, left and right, inflated into a ConstraintLayout and exposed as string
 * properties whose values are read straight from and written straight to the views. Initial texts
 * come from styled attributes, and gaining focus marks the left text as selected.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.R

/**
 * attrs has no default value, so callers must pass an AttributeSet, which may be null.
 */
class CompoundText @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var toggleLeftText: TextView
    private lateinit var toggleRightText: TextView

    init {
        initViews()

        // Unlike the other init blocks, this one passes defStyleAttr, so a theme style attribute
        // can supply the texts.
        context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CompoundText,
                defStyleAttr,
                0)?.apply {
            try {
                // A missing attribute gives an empty string, not null.
                leftText = getString(R.styleable.CompoundText_leftText) ?: ""
                rightText = getString(R.styleable.CompoundText_rightText) ?: ""
            } finally {
                recycle()
            }
        }
    }

    private fun initViews() {
        inflate(context, R.layout.compound_text, this)

        toggleLeftText = findViewById(R.id.toggle_left_text)
        toggleRightText = findViewById(R.id.toggle_right_text)
    }

    /**
     * Has no backing field: the getter converts the view's CharSequence to a String.
     */
    var leftText: String
        get() = toggleLeftText.text.toString()
        set(value) {
            toggleLeftText.text = value
        }

    var rightText: String
        get() = toggleRightText.text.toString()
        set(value) {
            toggleRightText.text = value
        }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Selection is set before super handles the focus change.
        toggleLeftText.isSelected = gainFocus
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    /**
     * Changes only the right text's alpha.
     */
    fun setRightTextAlpha(alpha: Float) {
        toggleRightText.alpha = alpha
    }
}
