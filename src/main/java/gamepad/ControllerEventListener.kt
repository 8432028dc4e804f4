package gamepad

import controls.GamepadButton
import controls.GamepadStick
import controls.GamepadTrigger

/**
 * Receives the virtual gamepad's input. Sticks and triggers report -1..1 and 0..1, the hat -1, 0 or 1
 * on each axis.
 */
interface ControllerEventListener {
    fun onTrigger(trigger: GamepadTrigger, value: Float)
    fun onStick(stick: GamepadStick, x: Float, y: Float)
    fun onButton(button: GamepadButton, down: Boolean)
    fun onHat(x: Int, y: Int)
}
