package app.joystick

import listener.OnMoveListener

/**
 * A joystick of the virtual gamepad, fixed or re-centred under the finger.
 */
interface DynamicJoystick {
    fun setOnMoveListener(l: OnMoveListener)
}
