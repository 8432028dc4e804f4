package shortcut

/**
 * Receives the key combination the user picked.
 */
interface ShortcutListener {
    fun onShortcutSelected(id: ShortcutId)
}
