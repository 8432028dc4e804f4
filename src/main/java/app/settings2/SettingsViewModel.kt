/*
 * Fills the inherited settings list once, at construction, with help actions, debug entries for
 * internal customers only, and a version label. Each entry is wrapped in a cache item. Debug text
 * and checkbox entries also carry their preference key and a refresh method that rebuilds the item
 * from the stored preference value. Help actions log an analytics event and then post a one-shot
 * Event through the inherited emailData, deviceStatus or pendingLogout holders.
 */
package app.settings2

import android.app.Application

import com.sylemex.shadow.common.utils.CrashHandlerIntegrationValidationException
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.client.Shadow
import com.sylemex.shadow.core.utils.ApplicationConfiguration

import app.R
import app.settings.SettingsViewModel.SettingsItemCache as CacheItem
import event.Event
import ui.item.ActionType
import ui.item.DialogRequest
import ui.item.SettingItem

class SettingsViewModel(
  application: Application,
  private val applicationConfiguration: ApplicationConfiguration,
  private val preferences: PreferencesService,
  private val customerService: CustomerService,
  private val rendererService: RendererService,
  private val shadowService: ShadowService,
  private val analytics: Analytics
) : app.settings.SettingsViewModel(application, preferences) {

  /**
   * The order of the addAll calls sets the display order: help first, then debug, then the info
   * label last.
   */
  init {
    getItems().run {
      addAll(buildHelpItems())
      // Debug entries are only offered to internal customers.
      if (isInternalCustomer()) {
        addAll(buildDebugItems())
      }
      addAll(buildInfoItems())
    }
  }

  /**
   * Returns null unless the auth status is Authenticated with a gapInfo that has a name; the info
   * label then leaves out the gap line.
   */
  private fun getGapName(): String? {
    return ((shadowService.currentAuthStatus() as? ShadowService.AuthStatus.Authenticated)?.gapInfo)?.name
  }

  /**
   * Text input and checkbox entries pass their preference key and a refresh method, so the item
   * can be rebuilt from the stored value. Action entries carry neither.
   */
  private fun buildDebugItems(): MutableList<CacheItem> {
    return mutableListOf(
      CacheItem(SettingItem.SectionItem("Debug")),
      CacheItem(SettingItem.TextInputItem("Shadow environment",
        description = "", value = preferences.shadowEnvironment, action = { value ->
          // An empty value falls back to the default environment.
          preferences.shadowEnvironment = value.takeIf { it.isNotEmpty() } ?: "preprod"
        }),
        listOf(PreferencesService.Keys.SHADOW_ENVIRONMENT),
        this@SettingsViewModel::updateDebugEnvironment),
      CacheItem(SettingItem.CheckBoxItem(title = "Debug overlay",
        description = "", action = { preferences.debugOverlayEnabled = it }),
        listOf(PreferencesService.Keys.DEBUG_OVERLAY),
        this@SettingsViewModel::updateDebugOverlayEnabled)
    ).also {
      // The remote-control override is only listed when the application configuration enables that
      // feature.
      if (applicationConfiguration.featureRemoteControl) {
        it.add(
          CacheItem(SettingItem.CheckBoxItem(title = "Force remote control available",
            description = "", action = {
              preferences.forceRemoteControlAvailable = it
            }),
            listOf(PreferencesService.Keys.FORCE_REMOTE_CONTROL_AVAILABLE),
            this@SettingsViewModel::updateForceRemoteControlAvailable)
        )
      }

      // Both crash entries are always appended after the optional remote-control entry, so they
      // stay at the end of the debug section.
      it.add(
        CacheItem(SettingItem.ActionItem(title = "Crash app", description = "", action = CrashAppAction))
      )

      it.add(
        CacheItem(SettingItem.ActionItem(title = "Crash ndk", description = "", action = CrashNdkAction))
      )
    }
  }

  private fun buildInfoItems(): MutableList<CacheItem> {
    return mutableListOf<CacheItem>().apply {
      val appVersion = getString(R.string.appVersion)
      val version = applicationConfiguration.versionName
      val gapName = getGapName()
      val gap = gapName
        ?.let { "\n${getString(R.string.gapLabel)} $gapName" }
        .orEmpty()
      // For an app version string A, a version name V and a gap name G, the label is "A V", then a
      // newline, the gap label, a space and G. Without a gap name, it is just "A V".
      add(CacheItem(SettingItem.CenteredLabelItem("$appVersion $version$gap")))
    }
  }

  private fun buildHelpItems(): MutableList<CacheItem> {
    return mutableListOf<CacheItem>().apply {
      val debugSect = getString(R.string.debugSection)
      add(CacheItem(SettingItem.SectionItem(debugSect)))
      // Tapping restart does not restart directly. It posts a confirm dialog, and only its
      // positive action calls shutdownVM(true).
      add(
        CacheItem(
          SettingItem.ActionItem(
            title = getString(R.string.restartShadowTitle),
            action = {
              analytics.log(Analytics.SettingsHelp.RestartShadow())
              emailData.postValue(
                Event(
                  DialogRequest.ConfirmDialog(
                    title = getString(R.string.restartDialogTitle),
                    message = getString(R.string.restartDialogMessage),
                    positiveText = getString(R.string.restartDialogConfirm),
                    negativeText = getString(R.string.restartDialogCancel),
                    onPositiveAction = { shadowService.shutdownVM(true) }
                  )
                )
              )
            },
            actionType = ActionType.RESTART_SHADOW
          )
        )
      )
      // Both conditions are checked only when the list is built, so this entry does not appear or
      // disappear later if the renderer client starts or stops.
      if (!rendererService.isClientRunning() && applicationConfiguration.getFeatureDisplaySafeMode()) {
        add(
          CacheItem(
            SettingItem.ActionItem(
              title = getString(R.string.displaySafeModeTitle),
              action = {
                analytics.log(Analytics.SettingsHelp.DisplaySafeMode())
                deviceStatus.postValue(Event(true))
              },
              actionType = ActionType.DISPLAY_SAFE_MODE
            )
          )
        )
      }

      // Send logs logs its analytics event and then posts true through pendingLogout.
      add(
        CacheItem(
          SettingItem.ActionItem(
            title = getString(R.string.sendLogsTitle),
            description = getString(R.string.sendLogsDescription),
            action = {
              analytics.log(Analytics.SettingsHelp.SendLogs())
              pendingLogout.postValue(Event(true))
            },
            actionType = ActionType.SEND_LOGS
          )
        )
      )
    }
  }

  /**
   * Having no customer counts as not internal, which hides the debug section.
   */
  private fun isInternalCustomer() = customerService.customer?.isInternal() ?: false

  /**
   * If the cached item is not a TextInputItem, the elvis return leaves it unchanged. Otherwise it
   * is replaced by a copy holding the current environment.
   */
  private fun updateDebugEnvironment(item: CacheItem) {
    item.item = (item.item as? SettingItem.TextInputItem)?.run {
      val value = preferences.shadowEnvironment
      copy(value = value)
    } ?: return
  }

  /**
   * A non-checkbox item is left as is. Otherwise it becomes a copy whose checked state mirrors the
   * stored overlay preference.
   */
  private fun updateDebugOverlayEnabled(item: CacheItem) {
    item.item = (item.item as? SettingItem.CheckBoxItem)
      ?.copy(checked = preferences.debugOverlayEnabled)
      ?: return
  }

  private fun updateForceRemoteControlAvailable(item: CacheItem) {
    item.item = (item.item as? SettingItem.CheckBoxItem)
      ?.copy(checked = preferences.forceRemoteControlAvailable)
      ?: return
  }

  /**
   * Backs the Crash app entry. The exception is thrown from invoke, and nothing here catches it.
   */
  private object CrashAppAction : () -> Unit {
    override fun invoke() {
      throw CrashHandlerIntegrationValidationException()
    }
  }

  /**
   * Backs the Crash ndk entry by calling Shadow.crash, with no handling around the call.
   */
  private object CrashNdkAction : () -> Unit {
    override fun invoke() {
      Shadow.crash()
    }
  }
}
