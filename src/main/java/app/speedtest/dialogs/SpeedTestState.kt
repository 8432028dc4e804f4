/*
 * Sealed root of the states that SpeedTestDialogFragment observes.
 */
package app.speedtest.dialogs

sealed class SpeedTestState
