/*
 * Hosts a gamepad submenu whose flipper page, switches, toolbar and footer mirror state pushed in
 * by the caller through the setters, with clicks passed back through the two click-listener
 * setters. The focus listener is registered during construction and removed when the view is
 * detached, so onLoseFocus fires when focus leaves the inflated tree while the view is attached.
 */
package com.sylemex.shadow.client.renderer.overlay.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import app.ui.binding.FlipperSwitchBinding

internal class OverlayGamepadSubMenuView : FrameLayout, FocusTrackingView {
    @Suppress("UNUSED")
    constructor(context: Context, attributes: AttributeSet?) : this(context, attributes, 0)

    constructor(context: Context, attributes: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributes,
        defStyleAttr
    )

    private val binding: FlipperSwitchBinding

    override var onLoseFocus: (() -> Unit)? = null

    override var onGlobalFocusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    init {
        binding = FlipperSwitchBinding.inflate(LayoutInflater.from(context), this, true)

        bindFocusListener(binding)
    }

    fun unbindFocusListener(binding: ViewBinding) {
        FocusTrackingView.BackingHelper.unbindFocusListener(this, binding)
    }

    fun bindFocusListener(binding: ViewBinding) {
        FocusTrackingView.BackingHelper.bindFocusListener(this, binding)
    }

    fun requestViewFocus() {
        requestFocus()
    }

    override fun onDetachedFromWindow() {
        unbindFocusListener(binding)
        super.onDetachedFromWindow()
    }

    fun setAnyGamepadConnected(gamepadConnected: Boolean) {
        // Page 0 of the flipper is shown while a gamepad is connected and page 1 when none is.
        binding.flipper.displayedChild = if (gamepadConnected) 0 else 1
    }

    fun setGamepadAsMouseEnabled(enabled: Boolean) {
        binding.primarySwitch.isChecked = enabled
        // GONE rather than INVISIBLE, so the toolbar takes no space while the mode is off.
        binding.toolbarBinding.root.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    fun setOnClickGamepadAsMouse(listener: () -> Unit) {
        binding.primarySwitch.setOnClickListener {
            listener()
        }
    }

    fun setOnClickVirtualGamepad(listener: () -> Unit) {
        binding.secondarySwitch.setOnClickListener {
            listener()
        }
    }

    fun setVirtualGamepadAvailable(available: Boolean) {
        binding.secondarySwitch.visibility = if (available) View.VISIBLE else View.GONE
        // The footer copies the secondary switch's visibility, so both appear or vanish together.
        binding.footerView.visibility = binding.secondarySwitch.visibility
    }

    fun setVirtualGamepadEnabled(enabled: Boolean) {
        binding.secondarySwitch.isChecked = enabled
    }
}
