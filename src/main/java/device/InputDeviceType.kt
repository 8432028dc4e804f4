package device

import android.view.InputDevice

/**
 * Kinds of input device the overlay tracks; typeId is the device's input source.
 */
enum class InputDeviceType(val typeId: Int) {
    GAME_PAD(InputDevice.SOURCE_GAMEPAD),
    MOUSE(InputDevice.SOURCE_MOUSE)
}
