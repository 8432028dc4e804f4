/*
 * Turns installer statuses and update kinds into localized text for the install screens, reading
 * strings from the given Context. statusMessage sorts each status into an install group, an
 * uninstall group, done or rebooting. Any component whose name contains "ShadowNvidia" gets its
 * own string in place of the numbered template. updateTitle, updateMessage and isEnvironmentChange
 * all branch on whether a Mandatory update starts from ServerEnvironment.Sysprep. The object holds
 * no state, so calls can come in any order.
 */
package app.install

import android.content.Context
import app.resources.R
import com.sylemex.shadow.core.ShadowClientInstallerStatus

object InstallMessages {

    /**
     * Returns null for every status not listed below, so callers need to decide what to show then.
     * current and total only fill the generic templates: current 2 and total 5 format into the
     * component string, while an Nvidia component ignores both.
     */
    fun statusMessage(
        context: Context,
        status: ShadowClientInstallerStatus,
        componentName: String?,
        current: Int,
        total: Int,
    ): String? {
        return when (status) {
            // Failed and reboot-required install results still show the in-progress install text,
            // not a distinct error or reboot message.
            ShadowClientInstallerStatus.FAILED_INSTALL_OPERATION,
            ShadowClientInstallerStatus.STARTING_INSTALL,
            ShadowClientInstallerStatus.SUCCESSFUL_INSTALL_OPERATION_REBOOT_REQUIRED -> {
                // Comparing the safe call with true sends a null componentName to the generic
                // branch instead of throwing.
                if (componentName?.contains("ShadowNvidia") == true) {
                    context.getString(R.string.install_status_nvidia)
                } else {
                    context.getString(R.string.install_status_component, current, total)
                }
            }

            ShadowClientInstallerStatus.FAILED_UNINSTALL_OPERATION,
            ShadowClientInstallerStatus.NUKING_COMPONENT_SUCCEEDED,
            ShadowClientInstallerStatus.STARTING_UNINSTALL,
            ShadowClientInstallerStatus.SUCCESSFUL_UNINSTALL_OPERATION,
            ShadowClientInstallerStatus.SUCCESSFUL_UNINSTALL_OPERATION_REBOOT_REQUIRED -> {
                if (componentName?.contains("ShadowNvidia") == true) {
                    context.getString(R.string.uninstall_status_nvidia)
                } else {
                    context.getString(R.string.uninstall_status_component, current, total)
                }
            }

            // Only a plain success shows done; statuses that involve a reboot share the rebooting
            // text.
            ShadowClientInstallerStatus.INSTALLS_SUCCEEDED -> context.getString(R.string.status_done)
            ShadowClientInstallerStatus.NUKING_COMPONENT_REQUIRED_REBOOT,
            ShadowClientInstallerStatus.INSTALLS_SUCCEEDED_REBOOTING,
            ShadowClientInstallerStatus.UNINSTALLS_SUCCEEDED_REBOOTING -> {
                context.getString(R.string.status_rebooting)
            }

            else -> null
        }
    }

    /**
     * A Sysprep source gets a fixed title; any other mandatory update puts the target
     * environment's display name into the title.
     */
    fun updateTitle(context: Context, updateType: UpdateType): String {
        return when (updateType) {
            is UpdateType.Mandatory -> {
                if (updateType.current == ServerEnvironment.Sysprep) {
                    context.getString(R.string.dialog_title_sysprep_update)
                } else {
                    context.getString(
                        R.string.dialog_title_mandatory_update,
                        updateType.target.getDisplayName(context)
                    )
                }
            }
            is UpdateType.OptionalUpdate -> {
                context.getString(R.string.dialog_title_optional_update)
            }
        }
    }

    /**
     * A mandatory update that does not start from Sysprep returns null, leaving the dialog with
     * only its title.
     */
    fun updateMessage(context: Context, updateType: UpdateType): String? {
        return when (updateType) {
            is UpdateType.Mandatory -> {
                if (updateType.current == ServerEnvironment.Sysprep) {
                    context.getString(R.string.dialog_message_sysprep_update)
                } else {
                    null
                }
            }
            is UpdateType.OptionalUpdate -> {
                context.getString(R.string.dialog_message_optional_update)
            }
        }
    }

    /**
     * Uses the same "ShadowNvidia" substring test as statusMessage, so the tip and the status text
     * switch together.
     */
    fun progressTip(context: Context, componentName: String?): String {
        return if (componentName?.contains("ShadowNvidia") == true) {
            context.getString(R.string.progress_tip_nvidia)
        } else {
            context.getString(R.string.progress_tip_default)
        }
    }

    /**
     * This is false only for a Mandatory update whose current environment is Sysprep. For example,
     * Mandatory(current = Sysprep, target = X) gives false, and OptionalUpdate gives true.
     */
    fun isEnvironmentChange(updateType: UpdateType): Boolean {
        return when (updateType) {
            is UpdateType.OptionalUpdate -> true
            is UpdateType.Mandatory -> {
                updateType.current != ServerEnvironment.Sysprep
            }
        }
    }
}
