/*
 * Names the virtual gamepad's two triggers, L2 and R2.
 */
package controls

enum class GamepadTrigger {
    TRIGGER_L2,
    TRIGGER_R2
}
