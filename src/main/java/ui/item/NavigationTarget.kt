package ui.item

/**
 * The settings screens a navigation item opens and SettingsNodeActivity shows. Travels as a
 * Serializable intent extra, which an enum already is.
 */
enum class NavigationTarget {
    GENERAL,
    VIDEO,
    AUDIO,
    CONTROLLERS,
    NETWORK,
    HELP,
    BANDWIDTH,
    RESOLUTION,
    FRAME_RATE,
    SCALING,
    SPEED_TEST,
    STREAMING_PROFILE,
    AUDIO_OUT_QUALITY,
    VIRTUAL_CONTROLLER_LAYOUT,
    EXTERNAL_DISPLAY_MODE,
    EXTERNAL_DISPLAY_RESOLUTION,
    EXTERNAL_DISPLAY_FRAME_RATE,
    EXTERNAL_DISPLAY_SCALING,
}
