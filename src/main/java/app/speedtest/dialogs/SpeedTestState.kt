package app.speedtest.dialogs

/**
 * Root of the speed test states; SpeedTestDialogFragment's observer branches on each subclass.
 */
internal sealed class SpeedTestState
