/*
 * A menu entry shown either expanded, as a CompoundButton with text and icon, or collapsed, as a
 * bare icon. An indicator view marks focus and, when expanded, press; activation shows it only
 * while collapsed. The collapsed flag set by setCollapsed is the state that dispatchSetActivated
 * and setPressed consult. A focus listener installed in init routes focus changes to the companion
 * helper.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.R

class CompoundMenuItem @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * On focus, selects the button and shows the indicator; on loss, deselects the button and
         * makes the indicator INVISIBLE, so it keeps its space.
         */
        private fun handleFocusChange(menuItem: CompoundMenuItem, view: View, hasFocus: Boolean) {
            menuItem.button.isSelected = hasFocus
            menuItem.indicator.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
        }
    }

    private var button: CompoundButton
    private var iconView: ImageView
    private var indicator: View

    private var text: String? = null
    private var icon: Drawable? = null

    /**
     * Read by dispatchSetActivated and setPressed, so the indicator's meaning depends on the
     * current mode.
     */
    private var collapsed: Boolean = false

    init {

        val attributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CompoundMenuItem,
                0, 0)

        try {
            text = attributes.getString(R.styleable.CompoundMenuItem_text)
            icon = attributes.getDrawable(R.styleable.CompoundMenuItem_icon)
        } finally {
            attributes.recycle()
        }

        // Inflated after attributes are read; the values wait in text and icon until the views
        // exist.
        View.inflate(context, R.layout.compound_menu_item, this)

        button = findViewById(R.id.compound_menu_item_button)
        iconView = findViewById(R.id.compound_menu_item_icon)
        indicator = findViewById(R.id.compound_menu_item_indicator)

        button.setText(text)
        // The same drawable goes to both the button and the collapsed icon, so switching modes
        // shows the same image.
        button.setImageDrawable(icon)
        iconView.setImageDrawable(icon)

        // Lets children draw into this view's padding instead of being clipped there.
        clipToPadding = false

        onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            handleFocusChange(this, v, hasFocus)
        }
    }

    /**
     * Activation shows the indicator only in collapsed mode. The icon alpha is not updated here
     * and stays as setCollapsed last left it.
     */
    override fun dispatchSetActivated(activated: Boolean) {
        super.dispatchSetActivated(activated)

        indicator.visibility = if (activated && collapsed) View.VISIBLE else View.INVISIBLE
    }

    fun setCollapsed(collapsed: Boolean) {
        this.collapsed = collapsed

        button.visibility = if (collapsed) View.GONE else View.VISIBLE
        iconView.visibility = if (collapsed) View.VISIBLE else View.GONE
        // Uses isActivated as it is at this call. Alpha is 1 only when activated and collapsed,
        // otherwise 0.7.
        indicator.visibility = if (isActivated && collapsed) View.VISIBLE else View.INVISIBLE
        if (isActivated && collapsed) {
            this.iconView.alpha = 1f
        }
        else{
            this.iconView.alpha = 0.7f
        }
    }

    fun setImageDrawable(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
        button.setImageDrawable(drawable)
    }

    override fun setPressed(pressed: Boolean) {
        // Press feedback on the indicator applies only when expanded. When collapsed, the
        // indicator is left to activation.
        if (!collapsed) {
            indicator.visibility = if (pressed) View.VISIBLE else View.INVISIBLE
        }
        super.setPressed(pressed)
    }

    fun setText(text: String) {
        button.setText(text)
    }
}
