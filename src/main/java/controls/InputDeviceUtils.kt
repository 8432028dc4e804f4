package controls

import android.view.InputDevice

/**
 * Looks up connected input devices by the sources they report.
 */
object InputDeviceUtils {

    fun getDeviceIds(source: Int): List<Int> =
        InputDevice.getDeviceIds().filter { InputDevice.getDevice(it)?.supportsSource(source) == true }

    fun isGamepad(deviceId: Int): Boolean =
        hasSource(deviceId, InputDevice.SOURCE_GAMEPAD) || hasSource(deviceId, InputDevice.SOURCE_JOYSTICK)

    fun isMouse(deviceId: Int): Boolean = hasSource(deviceId, InputDevice.SOURCE_MOUSE)

    private fun hasSource(deviceId: Int, source: Int): Boolean {
        val device = InputDevice.getDevice(deviceId) ?: return false
        // Virtual devices, such as the virtual keyboard, are never counted.
        return !device.isVirtual && device.supportsSource(source)
    }
}
