package app.speedtest.dialogs

import i7.c_2

/**
 * Emitted on failure. The dialog then shows or dismisses the choice dialog.
 */
internal data class SpeedTestError(
    val speedTestError: c_2,
    val errorMessage: String
) : SpeedTestState()
