/*
 * Relays the on-screen gamepad's button, d-pad, stick and trigger events to the ShadowController
 * as input for one fixed slot. It registers itself as the view's listener when constructed. Every
 * send is skipped while controller is null, so controller must be set before connect or any event
 * can reach it. connect announces the pad and shows the view, and disconnect does the reverse only
 * while connected. isConnected is also read by KeyboardTriggerManager to suppress the two-finger
 * keyboard tap.
 */
package com.sylemex.shadow.client.primary.input

import android.view.View

import com.sylemex.shadow.client.ShadowClientGamepadAxis
import com.sylemex.shadow.client.ShadowClientGamepadButton
import com.sylemex.shadow.client.ShadowController
import com.sylemex.shadow.virtualgamepad.listener.GamepadEventListener
import com.sylemex.shadow.virtualgamepad.model.GamepadButton
import com.sylemex.shadow.virtualgamepad.model.GamepadStick
import com.sylemex.shadow.virtualgamepad.model.GamepadTrigger
import com.sylemex.shadow.gamepad.view.widget.GamepadView

/**
 * Manages callbacks received from virtual gamepads.
 */
class VirtualGamepadManager(private val gamepadView: GamepadView,
                            private val slot: Byte = 1
) : GamepadEventListener {

    var controller: ShadowController? = null

    /**
     * Fixes the JVM getter name to getIsConnected, and only this class can change the flag.
     */
    @get:JvmName("getIsConnected")
    var isConnected: Boolean = false
        private set

    init {
        gamepadView.setActionListener(this)
    }

    fun connect() {
        m.a.a_2.a("connect")
        // With controller null nothing is sent, the view keeps its visibility and isConnected
        // stays false.
        controller?.run {
            sendGamepadStateChanged(slot, true)
            gamepadView.visibility = View.VISIBLE
            isConnected = true
        }
    }

    fun disconnect() {
        m.a.a_2.a("disconnect")
        // Skipping when not connected avoids announcing a disconnect twice. A null controller here
        // leaves isConnected true.
        if (isConnected) {
            controller?.run {
                sendGamepadStateChanged(slot, false)
                gamepadView.visibility = View.GONE
                isConnected = false
            }
        }
    }

    override fun onButton(button: GamepadButton, pressed: Boolean) {
        m.a.a_2.a("onButton $button $pressed")
        controller?.run {
            // Each virtual button maps to one controller button, and L3 and R3 become the
            // thumb-stick clicks.
            sendGamepadButton(slot, when (button) {
                GamepadButton.BUTTON_A -> ShadowClientGamepadButton.A
                GamepadButton.BUTTON_B -> ShadowClientGamepadButton.B
                GamepadButton.BUTTON_X -> ShadowClientGamepadButton.X
                GamepadButton.BUTTON_Y -> ShadowClientGamepadButton.Y

                GamepadButton.BUTTON_START -> ShadowClientGamepadButton.START
                GamepadButton.BUTTON_SELECT -> ShadowClientGamepadButton.SELECT

                GamepadButton.BUTTON_L1 -> ShadowClientGamepadButton.L1
                GamepadButton.BUTTON_L3 -> ShadowClientGamepadButton.LEFTTHUMB
                GamepadButton.BUTTON_R1 -> ShadowClientGamepadButton.R1
                GamepadButton.BUTTON_R3 -> ShadowClientGamepadButton.RIGHTTHUMB
            }, pressed)
        }
    }

    override fun onDpad(x: Int, y: Int) {
        m.a.a_2.a("onDpad $x $y")
        controller?.run {
            sendGamepadHat(slot, x, y)
        }
    }

    override fun onStick(stick: GamepadStick, x: Float, y: Float) {
        m.a.a_2.a("onStick $stick $x $y")
        // Each axis goes out as its own call, x before y, scaled by 0x7FFF and truncated toward
        // zero: x = 1.0 gives 32767 and x = -0.5 gives -16383.
        when (stick) {
            GamepadStick.STICK_LEFT -> {
                controller?.run {
                    sendGamepadAxis(slot, ShadowClientGamepadAxis.LEFTX, (x * 0x7FFF).toInt().toShort())
                }
                controller?.run {
                    sendGamepadAxis(slot, ShadowClientGamepadAxis.LEFTY, (y * 0x7FFF).toInt().toShort())
                }
            }
            GamepadStick.STICK_RIGHT -> {
                controller?.run {
                    sendGamepadAxis(slot, ShadowClientGamepadAxis.RIGHTX, (x * 0x7FFF).toInt().toShort())
                }
                controller?.run {
                    sendGamepadAxis(slot, ShadowClientGamepadAxis.RIGHTY, (y * 0x7FFF).toInt().toShort())
                }
            }
        }
    }

    override fun onTrigger(stick: GamepadTrigger, value: Float) {
        m.a.a_2.a("onTrigger $stick $value")
        controller?.run {
            // The value is stretched over the full signed range: 0.0 gives -32767, 0.5 gives 0 and
            // 1.0 gives 32767.
            sendGamepadAxis(slot, when(stick) {
                GamepadTrigger.TRIGGER_L2 -> ShadowClientGamepadAxis.LEFTTRIGGER
                GamepadTrigger.TRIGGER_R2 -> ShadowClientGamepadAxis.RIGHTTRIGGER
            }, (value * 0x7FFF * 2 - 0x7FFF).toInt().toShort())
        }
    }

}
