/*
 * Maps each ShortcutId to two things: the key codes of its combination and the ShortcutItem that
 * ShortcutAdapter shows. Both functions use a when with no else, so the compiler requires a branch
 * for every ShortcutId. A new id must therefore be added to both. The item keeps its id, so the id
 * a row tap reports can be passed to toKeyCodes.
 */
package shortcut

import app.R

/**
 * Converts the ShortcutId into the key codes of its key combination.
 */
fun ShortcutId.toKeyCodes(): IntArray {
    return when (this) {
        // Each array lists its codes in the order the keys are named in the comment beside it. Esc
        // alone gives a one-element array, and Ctrl + Shift + Esc gives three codes.
        ShortcutId.SHORTCUT_CLOSE_WINDOW                -> intArrayOf(56, 62) // Alt + F4
        ShortcutId.SHORTCUT_START_PANEL                 -> intArrayOf(57435) // Win
        ShortcutId.SHORTCUT_SHOW_HIDE_DESKTOP           -> intArrayOf(57435, 32) // Win + D
        ShortcutId.SHORTCUT_MULTITASKING                -> intArrayOf(56, 15) // Alt + Tab
        ShortcutId.SHORTCUT_SCREENSHOT                  -> intArrayOf(57435, 57399) // Win + Print Screen
        ShortcutId.SHORTCUT_ESC                         -> intArrayOf(1) // Esc
        ShortcutId.SHORTCUT_TASK_MANAGER                -> intArrayOf(29, 42, 1) // Ctrl + Shift + Esc
    }
}

fun ShortcutId.toShortcutItem(): ShortcutItem {
    return when (this) {
        // The second drawable, shortcutKeys, is the one ShortcutAdapter shows as secondaryIcon.
        ShortcutId.SHORTCUT_CLOSE_WINDOW                -> ShortcutItem(id = this, title = R.string.session_controller_shortcut_close_window, icon = R.drawable.ic_remote_shortcut_end_task, shortcutKeys = R.drawable.ic_remote_shortcut_window)
        ShortcutId.SHORTCUT_START_PANEL                 -> ShortcutItem(id = this, title = R.string.session_controller_shortcut_start_panel, icon = R.drawable.ic_remote_shortcut_show_hide_taskbar, shortcutKeys = R.drawable.ic_remote_shortcut_show_hide_taskbar_keys)
        ShortcutId.SHORTCUT_SHOW_HIDE_DESKTOP           -> ShortcutItem(id = this, title = R.string.session_controller_shortcut_show_hide_desktop, icon = R.drawable.ic_remote_shortcut_show_hide_desktop, shortcutKeys = R.drawable.ic_remote_shortcut_show_hide_desktop_keys)
        ShortcutId.SHORTCUT_MULTITASKING                -> ShortcutItem(id = this, title = R.string.session_controller_shortcut_multitasking, icon = R.drawable.ic_remote_shortcut_multitasking, shortcutKeys = R.drawable.ic_remote_shortcut_multitasking_keys)
        ShortcutId.SHORTCUT_SCREENSHOT                  -> ShortcutItem(id = this, title = R.string.session_controller_shortcut_screenshot, icon = R.drawable.ic_remote_shortcut_screenshot, shortcutKeys = R.drawable.ic_remote_shortcut_screenshot_keys)
        ShortcutId.SHORTCUT_ESC                         -> ShortcutItem(id = this, title = R.string.session_controller_shortcut_esc, icon = R.drawable.ic_remote_shortcut_esc, shortcutKeys = R.drawable.ic_remote_shortcut_esc_keys)
        ShortcutId.SHORTCUT_TASK_MANAGER                -> ShortcutItem(id = this, title = R.string.session_controller_shortcut_task_manager, icon = R.drawable.ic_remote_shortcut_task_manager, shortcutKeys = R.drawable.ic_remote_shortcut_task_manager_keys)
    }
}
