/*
 * Lists the states of the install flow as one sealed hierarchy, so a when over InstallState must
 * handle idle, environment switch, progress, disk full, finished, cancelled and failed.
 */
package app.install

import com.sylemex.shadow.core.ShadowClientInstallerStatus

sealed class InstallState {
    object Idle : InstallState()
    data class EnvironmentSwitch(val currentEnvironment: ServerEnvironment, val targetEnvironment: ServerEnvironment) : InstallState()
    data class Progress(val status: ShadowClientInstallerStatus, val componentName: String?, val currentStep: Int, val totalStep: Int, val current: Int, val total: Int) : InstallState()
    data class DiskFull(val megabytesToFree: Int) : InstallState()
    object Finished : InstallState()
    object Cancelled : InstallState()
    object Failed : InstallState()
}
