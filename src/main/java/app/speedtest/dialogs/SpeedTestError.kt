/*
 * Error state holding the speed-test library's error type and its message.
 */
package app.speedtest.dialogs

import fr.bmartel.speedtest.model.SpeedTestError as SpeedTestErrorType

data class SpeedTestError(
    val speedTestError: SpeedTestErrorType,
    val errorMessage: String
) : SpeedTestState()
