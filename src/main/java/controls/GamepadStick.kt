package controls

/**
 * Sticks of the virtual gamepad. A dynamic stick re-centres under the finger.
 */
enum class GamepadStick {
    STICK_LEFT,
    STICK_RIGHT,
    DYNAMIC_STICK_LEFT,
    DYNAMIC_STICK_RIGHT
}
