package key

/**
 * The d-pad control of a virtual gamepad layout, by the id it has there.
 */
enum class DpadKey {
    DPAD
}
