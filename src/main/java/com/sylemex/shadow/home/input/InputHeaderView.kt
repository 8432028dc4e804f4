/*
 * Shows counts of connected mice and gamepads and a network status icon in a header that reuses a
 * clock layout: timeText holds the mouse count, titleText holds the gamepad count and iconImage
 * holds the network icon. Both counters start transparent. Each call to updateInputDevicesCount
 * recounts the list and, for each counter, either slides it up and fades it out or fades it in
 * with an overshoot. updateNetworkIcon is a separate path that picks a drawable from
 * NetworkManager queries and can be called on its own.
 */
package com.sylemex.shadow.home.input

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import com.sylemex.shadow.core.utils.NetworkManager
import app.ui.binding.ClockLayoutBinding
import device.InputDeviceType
import devices.InputDeviceItem
import res.R
import timber.log.Timber

class InputHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Passing true attaches the inflated layout as this FrameLayout's child, so the binding's
     * views are laid out inside the header.
     */
    private val binding = ClockLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The counters start transparent, so the first update fades them in rather than having them
     * appear at full opacity.
     */
    init {
        binding.titleText.alpha = 0f
        binding.subtitleText.alpha = 0f
        binding.timeText.alpha = 0f
    }

    /**
     * These helpers run only from animation start or end actions, so GONE is applied after a
     * fade-out ends and VISIBLE before a fade-in begins.
     */
    private fun hideMouseCount() {
        binding.timeText.visibility = GONE
    }

    private fun showMouseCount() {
        binding.timeText.visibility = VISIBLE
    }

    private fun hideGamePadCount() {
        binding.titleText.visibility = GONE
    }

    private fun showGamePadCount() {
        binding.titleText.visibility = VISIBLE
    }

    // Shows the number of connected mice and gamepads, hiding each counter when none is connected.
    fun updateInputDevicesCount(inputDevicesList: List<InputDeviceItem>) {
        Timber.d("InputDevicesViewHolder updateInputDevicesCount")
        // An empty list hides both counters. The view slides up by its own height, which is 0
        // before the first layout, so an early call only fades it.
        if (inputDevicesList.none { it.typeId == InputDeviceType.MOUSE.typeId }) {
            binding.timeText.animate()
                .withEndAction { hideMouseCount() }
                .translationY(-binding.timeText.height.toFloat())
                .setInterpolator(DecelerateInterpolator())
                .alpha(0f).setDuration(300L)
        } else {
            // The text is set before the fade-in starts; with two mice and one gamepad, timeText
            // shows "2" and titleText shows "1".
            binding.timeText.text =
                inputDevicesList.count { it.typeId == InputDeviceType.MOUSE.typeId }.toString()
            // The start action makes a GONE view visible before it animates. The overshoot briefly
            // carries it past its resting position.
            binding.timeText.animate()
                .withStartAction { showMouseCount() }
                .translationY(0f)
                .setInterpolator(OvershootInterpolator())
                .alpha(1f).setDuration(300L)
        }

        // Gamepads are handled on their own, so one counter can hide while the other shows.
        if (inputDevicesList.none { it.typeId == InputDeviceType.GAME_PAD.typeId }) {
            binding.titleText.animate()
                .withEndAction { hideGamePadCount() }
                .translationY(-binding.titleText.height.toFloat())
                .setInterpolator(DecelerateInterpolator())
                .alpha(0f).setDuration(300L)
        } else {
            binding.titleText.text =
                inputDevicesList.count { it.typeId == InputDeviceType.GAME_PAD.typeId }.toString()
            binding.titleText.animate()
                .withStartAction { showGamePadCount() }
                .translationY(0f)
                .setInterpolator(OvershootInterpolator())
                .alpha(1f).setDuration(300L)
        }
    }

    /**
     * The branches are checked in order, so a connected network that is neither Ethernet nor Wi-Fi
     * falls to the disconnected icon. A Wi-Fi network of UNKNOWN strength also gets that icon.
     */
    fun updateNetworkIcon(networkManager: NetworkManager) =

        binding.iconImage.setImageDrawable(
            AppCompatResources.getDrawable(
                binding.iconImage.context,
                when {
                    !networkManager.isCurrentNetworkConnected() ->
                        R.drawable.wifi_disconnected
                    networkManager.isCurrentNetworkEthernet() ->
                        R.drawable.wifi_ethernet
                    networkManager.isCurrentNetworkWifi() -> {
                        when (networkManager.getCurrentNetworkWifiStrength()) {
                            NetworkManager.SignalStrength.STRONG ->
                                R.drawable.wifi_3
                            NetworkManager.SignalStrength.MEDIUM ->
                                R.drawable.wifi_2
                            NetworkManager.SignalStrength.WEAK ->
                                R.drawable.wifi_1
                            NetworkManager.SignalStrength.UNKNOWN ->
                                R.drawable.wifi_disconnected
                        }
                    }
                    else -> R.drawable.wifi_disconnected
                }
            )
        )

}
