package shortcut

/**
 * Windows key combinations the overlay and the remote control can send; toKeyCodes gives their keys.
 */
enum class ShortcutId {
    SHORTCUT_CLOSE_WINDOW,
    SHORTCUT_START_PANEL,
    SHORTCUT_SHOW_HIDE_DESKTOP,
    SHORTCUT_MULTITASKING,
    SHORTCUT_SCREENSHOT,
    SHORTCUT_ESC,
    SHORTCUT_TASK_MANAGER
}
