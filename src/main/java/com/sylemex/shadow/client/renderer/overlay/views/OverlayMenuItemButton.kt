/*
 * A menu entry built from an inflated icon-and-label layout, whose title can be hidden through the
 * hide_title XML attribute and whose icon and text are set by callers.
 */
package com.sylemex.shadow.client.renderer.overlay.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.ui.binding.MenuItemBinding
import res.R

internal open class OverlayMenuItemButton : FrameLayout {
    @Suppress("UNUSED")
    constructor(context: Context, attributes: AttributeSet?) : this(context, attributes, 0)

    constructor(context: Context, attributes: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributes,
        defStyleAttr
    ) {
        // Runs after the init block below has inflated the binding, since Kotlin runs property
        // initializers and init blocks before a secondary constructor's body, so hideTitle can
        // already reach binding.label.
        context.theme.obtainStyledAttributes(attributes, R.styleable.OverlayMenuItemButton, 0, 0).apply {
            try {
                val titleHidden = getBoolean(R.styleable.OverlayMenuItemButton_hide_title, false)
                if (titleHidden) hideTitle()
            } finally {
                // Recycled in finally so the typed array is released even if reading the attribute
                // throws.
                recycle()
            }
        }
    }

    protected var binding: MenuItemBinding

    init {
        binding = MenuItemBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private fun hideTitle() {
        // label is nullable in this binding; when it is absent, this and setTitle do nothing.
        binding.label?.visibility = View.GONE
    }

    fun setIcon(icon: Drawable?) {
        binding.icon?.setImageDrawable(icon)
    }

    fun setTitle(title: String) {
        binding.label?.text = title
    }
}
