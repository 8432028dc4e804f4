package app.speedtest.dialogs

/**
 * No test is running.
 */
internal object SpeedTestIdle : SpeedTestState()
