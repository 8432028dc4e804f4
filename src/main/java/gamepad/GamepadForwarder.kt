/*
 * Turns local controller events (triggers, sticks, buttons and the hat) into calls on a
 * ShadowController, tagging each call with the current player index. Every handler reads
 * playerIndex first and drops the event while it is null, so nothing is forwarded until a caller
 * assigns it. The overlay button is the one input that stays local: it runs the supplied
 * overlayAction instead of being sent.
 */
package gamepad

import com.sylemex.shadow.core.ShadowClientGamepadAxis
import com.sylemex.shadow.core.ShadowClientGamepadButton
import com.sylemex.shadow.core.ShadowController
import controls.GamepadButton
import controls.GamepadStick
import controls.GamepadTrigger

/**
 * A [ControllerEventListener] that forwards controller
 * input events to a [ShadowController].
 */
class GamepadForwarder(
    private val controller: ShadowController,
    private val overlayAction: () -> Unit
) : ControllerEventListener {
    /**
     * Null means no player slot is assigned, and every event is discarded. Assigning a value
     * starts forwarding from the next event.
     */
    var playerIndex: Byte? = null

    override fun onTrigger(trigger: GamepadTrigger, value: Float) {
        val playerIndex = playerIndex ?: return
        val binding = when (trigger) {
            GamepadTrigger.TRIGGER_L2 -> ShadowClientGamepadAxis.LEFTTRIGGER
            GamepadTrigger.TRIGGER_R2 -> ShadowClientGamepadAxis.RIGHTTRIGGER
        }
        val maxShort = Short.MAX_VALUE.toFloat()
        // Rescales a 0..1 trigger value to the full signed axis range: 0 gives -32767, 0.5 gives 0
        // and 1 gives 32767.
        controller.sendGamepadAxis(playerIndex, binding, (value * maxShort * 2 - maxShort).toInt().toShort())
    }

    override fun onStick(stick: GamepadStick, x: Float, y: Float) {
        val playerIndex = playerIndex ?: return
        val maxShort = Short.MAX_VALUE.toFloat()
        // Stick values are scaled symmetrically and truncated toward zero, so x = 0.5 gives 16383
        // and x = -1 gives -32767.
        val xs = (x * maxShort).toInt().toShort()
        val ys = (y * maxShort).toInt().toShort()
        // Both the fixed and the dynamic variant of each stick feed the same pair of axes. Any
        // other stick value is ignored.
        when (stick) {
            GamepadStick.STICK_RIGHT, GamepadStick.DYNAMIC_STICK_RIGHT -> {
                controller.sendGamepadAxis(playerIndex, ShadowClientGamepadAxis.RIGHTX, xs)
                controller.sendGamepadAxis(playerIndex, ShadowClientGamepadAxis.RIGHTY, ys)
            }
            GamepadStick.STICK_LEFT, GamepadStick.DYNAMIC_STICK_LEFT -> {
                controller.sendGamepadAxis(playerIndex, ShadowClientGamepadAxis.LEFTX, xs)
                controller.sendGamepadAxis(playerIndex, ShadowClientGamepadAxis.LEFTY, ys)
            }
            else -> {}
        }
    }

    override fun onButton(button: GamepadButton, down: Boolean) {
        val playerIndex = playerIndex ?: return
        val binding = when (button) {
            GamepadButton.BUTTON_A -> ShadowClientGamepadButton.A
            GamepadButton.BUTTON_B -> ShadowClientGamepadButton.B
            GamepadButton.BUTTON_X -> ShadowClientGamepadButton.X
            GamepadButton.BUTTON_Y -> ShadowClientGamepadButton.Y
            GamepadButton.BUTTON_START -> ShadowClientGamepadButton.START
            GamepadButton.BUTTON_SELECT -> ShadowClientGamepadButton.SELECT
            GamepadButton.BUTTON_L1-> ShadowClientGamepadButton.L1
            GamepadButton.BUTTON_L3 -> ShadowClientGamepadButton.LEFTTHUMB
            GamepadButton.BUTTON_R1 -> ShadowClientGamepadButton.R1
            GamepadButton.BUTTON_R3 -> ShadowClientGamepadButton.RIGHTTHUMB
            // The overlay button is handled locally and never reaches the controller. It fires on
            // press only.
            GamepadButton.BUTTON_OVERLAY -> {
                if (down) overlayAction.invoke()
                return
            }
        }
        // The press or release state is forwarded as is, so the remote side sees the matching up
        // and down pair.
        controller.sendGamepadButton(playerIndex, binding, down)
    }

    override fun onHat(x: Int, y: Int) {
        val playerIndex = playerIndex ?: return
        // The hat's integer direction components are sent unchanged, only converted to floats.
        controller.sendGamepadHat(playerIndex, x.toFloat(), y.toFloat())
    }
}
