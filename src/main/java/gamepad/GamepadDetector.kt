package gamepad

import android.view.InputDevice
import controls.DpadKey

object GamepadDetector {
    fun isGamepadConnected(): Boolean = InputDevice.getDeviceIds().any { DpadKey.isGamepad(it) }
}
