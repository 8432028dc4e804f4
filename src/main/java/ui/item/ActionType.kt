package ui.item

/**
 * What an action item does, so the list can show its icon.
 */
enum class ActionType {
    REGULAR,
    RESTART_SHADOW,
    DISPLAY_SAFE_MODE,
    SEND_LOGS,
}
