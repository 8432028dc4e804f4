/*
 * A menu button that flips its selected state on each click before calling the caller's listener,
 * and mirrors that state onto the inflated root so its background can show it.
 */
package com.sylemex.shadow.client.renderer.overlay.views

import android.content.Context
import android.util.AttributeSet
import res.R

internal class OverlaySubMenuItemButton : OverlayMenuItemButton {
    constructor(context: Context, attributes: AttributeSet?) : this(context, attributes, 0)

    constructor(context: Context, attributes: AttributeSet?, defStyleAttr: Int) : super(context, attributes, defStyleAttr) {
        binding.root.setBackgroundResource(R.drawable.overlay_submenu_button_background)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // A null listener still installs the toggle, so clicks keep flipping the selection.
        super.setOnClickListener {
            isSelected = !isSelected
            listener?.onClick(it)
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        binding.root.isSelected = selected
    }
}
