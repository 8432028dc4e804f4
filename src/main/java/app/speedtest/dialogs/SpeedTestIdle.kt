package app.speedtest.dialogs

/**
 * No test is running.
 */
object SpeedTestIdle : SpeedTestState()
