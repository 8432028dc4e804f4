package app.speedtest.dialogs

import g7.c_2

/**
 * Emitted while a test runs. The dialog only logs progress and report values.
 */
internal data class SpeedTestProgress(
    val progress: Float,
    val report: c_2
) : SpeedTestState()
