/*
 * Progress state holding a percentage and the library's current transfer report.
 */
package app.speedtest.dialogs

import fr.bmartel.speedtest.SpeedTestReport

data class SpeedTestProgress(
    val progress: Float,
    val report: SpeedTestReport
) : SpeedTestState()
