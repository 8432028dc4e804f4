package controls

/**
 * Buttons of the virtual gamepad. BUTTON_OVERLAY opens the overlay and is not a controller button.
 */
enum class GamepadButton {
    BUTTON_A,
    BUTTON_B,
    BUTTON_X,
    BUTTON_Y,
    BUTTON_START,
    BUTTON_SELECT,
    BUTTON_L1,
    BUTTON_L3,
    BUTTON_R1,
    BUTTON_R3,
    BUTTON_OVERLAY
}
