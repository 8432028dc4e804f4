package ui.item

/**
 * The message a settings screen shows while a change waits on the renderer.
 */
data class SettingsItemCache(val message: String)
