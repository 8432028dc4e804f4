/*
 * Shows an upper-cased code inside an inflated layout and switches its focus indicator between a
 * gradient and a regular background, both loaded once at construction. showFocusHighlight sets the
 * gradient, and each setCode call restores the regular one.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sylemex.shadow.ViewIds
import com.sylemex.shadowcloudgaming.R

class ApprovalCodeView : ConstraintLayout {

    private var regularBackground : Drawable? = null
    private var gradientBackground : Drawable? = null

    /**
     * Both shorter constructors chain to the three-argument one, so inflation and drawable loading
     * happen on every creation path.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(context,
            attrs,
            defStyleAttrs) {
        inflate(context, R.layout.view_edit_approval, this)
        regularBackground = context.getDrawable(R.drawable.bg_input_regular)
        gradientBackground = context.getDrawable(R.drawable.bg_gradient)
    }

    fun showFocusHighlight() {
         findViewById<View>(ViewIds.code_focus).background = gradientBackground
    }

    fun setCode(text : String) {
        findViewById<TextView>(ViewIds.code).text = text.toUpperCase()
        findViewById<View>(ViewIds.code_focus).background = regularBackground
    }
}
