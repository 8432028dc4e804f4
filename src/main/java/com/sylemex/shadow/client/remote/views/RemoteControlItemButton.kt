/*
 * A FrameLayout that inflates an icon-and-label layout into itself and fills both from the
 * RemoteControlItemButton XML attributes, once, at construction.
 */
package com.sylemex.shadow.client.remote.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.ui.binding.IconTextBinding
import com.sylemex.shadow.R

class RemoteControlItemButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Property initializers and init blocks run in declaration order, so binding is already
     * inflated and attached when the init block calls setText and setDrawable.
     */
    private var binding: IconTextBinding = IconTextBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.RemoteControlItemButton, 0, 0)
        try {
            setText(array.getString(R.styleable.RemoteControlItemButton_text))
            setDrawable(array.getDrawable(R.styleable.RemoteControlItemButton_drawable))
        } finally {
            // Recycling in finally releases the TypedArray even when reading an attribute throws.
            array.recycle()
        }
    }

    private fun setDrawable(drawable: Drawable?) {
        binding.icon.setImageDrawable(drawable)
    }

    private fun setText(str: String?) {
        binding.text.text = str
    }
}
