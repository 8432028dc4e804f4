/*
 * Reports whether any input device currently attached counts as a gamepad.
 */
package gamepad

import android.view.InputDevice
import controls.InputDeviceUtils

object GamepadDetector {
    fun isGamepadConnected(): Boolean = InputDevice.getDeviceIds().any { InputDeviceUtils.isGamepad(it) }
}
