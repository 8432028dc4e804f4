package app.speedtest.dialogs

import fr.bmartel.speedtest.SpeedTestReport

/**
 * Emitted once the test has finished. The dialog opens the result screen with its rate.
 */
data class SpeedTestCompleted(
    val report: SpeedTestReport
) : SpeedTestState()
