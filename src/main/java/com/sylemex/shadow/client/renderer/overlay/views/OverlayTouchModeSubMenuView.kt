/*
 * Shows two tabs, touch and trackpad, whose selection reports the chosen TouchMode to an optional
 * listener, swaps the summary text and refills the tip list with the matching companion list.
 * Construction inflates the layout, adds the tabs, then the selection listener, then sets the
 * touch-mode summary and tips by hand so the starting view matches the first tab. setTouchMode
 * drives the same path from outside, and the shared focus helper reports when focus leaves the
 * view.
 */
package com.sylemex.shadow.client.renderer.overlay.views

import adapters.TipsAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.sylemex.shadow.core.api.service.preferences.TouchMode
import com.google.android.material.tabs.TabLayout
import app.ui.binding.IconTextBinding2
import app.ui.binding.TabbedListBinding
import model.IconLabelPair
import res.R

internal class OverlayTouchModeSubMenuView : ConstraintLayout, FocusTrackingView {
    @Suppress("UNUSED")
    constructor(context: Context, attributes: AttributeSet?) : this(context, attributes, 0)

    constructor(context: Context, attributes: AttributeSet?, defStyleAttr: Int) : super(context, attributes, defStyleAttr)

    private val binding: TabbedListBinding
    private var touchModeListener: ((mode: TouchMode) -> Unit)? = null

    override var onLoseFocus: (() -> Unit)? = null

    override var onGlobalFocusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    init {
        binding = TabbedListBinding.inflate(LayoutInflater.from(context), this, true)

        // Tab: Touch Mode
        IconTextBinding2.inflate(LayoutInflater.from(context), this, false).apply {
            iconView.setImageResource(R.drawable.ic_touch)
            labelText.setText(R.string.overlay_label_touch_mode)
            // Each tab's id is its mode's ordinal, which the selection listener compares against
            // to tell the tabs apart.
            binding.tabLayout.addTab(binding.tabLayout.newTab().setId(TouchMode.TOUCH_MODE.ordinal).setCustomView(root))
        }

        // Tab: Trackpad Mode
        IconTextBinding2.inflate(LayoutInflater.from(context), this, false).apply {
            iconView.setImageResource(R.drawable.ic_trackpad)
            labelText.setText(R.string.overlay_label_trackpad_mode)
            binding.tabLayout.addTab(binding.tabLayout.newTab().setId(TouchMode.TRACKPAD_MODE.ordinal).setCustomView(root))
        }

        // Added after both tabs exist, so the first tab's automatic selection while being added
        // fires no mode change; only later selections reach touchModeListener.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or an id matching neither mode changes nothing.
                if (tab?.id == TouchMode.TOUCH_MODE.ordinal) {
                    // The listener runs before the summary and list update; while none is set,
                    // only the UI changes.
                    touchModeListener?.invoke(TouchMode.TOUCH_MODE)
                    binding.titleText.setText(R.string.overlay_label_touch_summary)
                    (binding.listView.adapter as TipsAdapter).submitList(touchModeTips)
                } else if (tab?.id == TouchMode.TRACKPAD_MODE.ordinal) {
                    touchModeListener?.invoke(TouchMode.TRACKPAD_MODE)
                    binding.titleText.setText(R.string.overlay_label_trackpad_summary)
                    (binding.listView.adapter as TipsAdapter).submitList(trackpadModeTips)
                }
            }

            // Selecting the tab already shown lands here and does nothing, so setTouchMode with
            // the current mode neither calls the listener nor reloads the tips.
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Set by hand because the first tab was selected before the listener was attached, so its
        // branch never ran.
        binding.titleText.setText(R.string.overlay_label_touch_summary)
        binding.listView.adapter = TipsAdapter().apply {
            submitList(touchModeTips)
        }
        // Dividers go between tips, with none after the last one.
        binding.listView.addItemDecoration(MenuDividerItemDecoration(context))

        bindFocusListener(binding)
    }

    override fun onDetachedFromWindow() {
        unbindFocusListener(binding)
        super.onDetachedFromWindow()
    }

    fun unbindFocusListener(binding: ViewBinding) {
        FocusTrackingView.BackingHelper.unbindFocusListener(this, binding)
    }

    fun bindFocusListener(binding: ViewBinding) {
        FocusTrackingView.BackingHelper.bindFocusListener(this, binding)
    }

    fun setTouchMode(touchMode: TouchMode) {
        // getTabAt takes a position, not an id, so this works only while each mode's ordinal
        // equals the index its tab was added at; an out-of-range ordinal returns null and nothing
        // is selected.
        binding.tabLayout.getTabAt(touchMode.ordinal)?.select()
    }

    fun setTouchModeListener(listener: (mode: TouchMode) -> Unit) {
        // Only one listener is kept; a later call replaces it.
        touchModeListener = listener
    }

    companion object {
        /**
         * Five tips for touch mode, while trackpadModeTips below holds seven; the adapter shows
         * whichever list the selected tab chose.
         */
        private val touchModeTips = listOf(
            IconLabelPair(R.drawable.ic_action_touch_gesture_swipe_left_right, R.string.overlay_label_alt_tab_tips),
            IconLabelPair(R.drawable.ic_action_touch_gesture_pinch, R.string.overlay_label_go_back_tips),
            IconLabelPair(R.drawable.ic_action_touch_gesture_drag, R.string.overlay_label_touch_tip),
            IconLabelPair(R.drawable.ic_action_touch_gesture_multi_finger_tap, R.string.overlay_label_right_click_tip),
            IconLabelPair(R.drawable.ic_action_touch_gesture_tap, R.string.overlay_label_keyboard_tips),
        )
        private val trackpadModeTips = listOf(
            IconLabelPair(R.drawable.ic_action_touch_gesture_swipe_left_right, R.string.overlay_label_trackpad_alt_tab_tips),
            IconLabelPair(R.drawable.ic_action_touch_gesture_pinch, R.string.overlay_label_trackpad_go_back_tips),
            IconLabelPair(R.drawable.ic_action_touch_gesture_drag, R.string.overlay_label_trackpad_tip),
            IconLabelPair(R.drawable.ic_action_touch_gesture_multi_finger_tap, R.string.overlay_label_drag_tip),
            IconLabelPair(R.drawable.ic_action_touch_gesture_two_finger_swipe, R.string.overlay_label_two_finger_scroll_tip),
            IconLabelPair(R.drawable.ic_action_touch_gesture_tap, R.string.overlay_label_two_finger_tap_tip),
            IconLabelPair(R.drawable.ic_action_touch_gesture_double_tap, R.string.overlay_label_three_finger_tap_tip),
        )
    }
}
