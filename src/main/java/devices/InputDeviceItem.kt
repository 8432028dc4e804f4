package devices

import device.InputDeviceType

/**
 * A connected input device, by system device id and name.
 */
sealed class InputDeviceItem(val id: Int, val name: String, val typeId: Int)

class GamepadItem(id: Int, name: String) : InputDeviceItem(id, name, InputDeviceType.GAME_PAD.typeId)

class MouseItem(id: Int, name: String) : InputDeviceItem(id, name, InputDeviceType.MOUSE.typeId)
