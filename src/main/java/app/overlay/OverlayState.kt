package app.overlay

import menu.NavigationId
import shortcut.ShortcutId
import shortcut.ShortcutId.*

data class OverlayState(
    val menuItems: List<NavigationId>,
    val shortcuts: List<ShortcutId> = listOf(
        SHORTCUT_CLOSE_WINDOW,
        SHORTCUT_START_PANEL,
        SHORTCUT_SHOW_HIDE_DESKTOP,
        SHORTCUT_MULTITASKING,
        SHORTCUT_SCREENSHOT,
        SHORTCUT_ESC,
        SHORTCUT_TASK_MANAGER
    ),
)
