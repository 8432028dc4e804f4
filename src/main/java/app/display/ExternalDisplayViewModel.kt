/*
 * Shows the external display modes as radio buttons and stores the chosen mode in preferences.
 * clearAppData publishes the list, registers the renderer callback from the base class, and
 * republishes whenever the EXTERNAL_DISPLAY_MODE key changes. Picking a different mode posts a
 * confirmation request through emailData, and its action saves the mode. The exception is EXTERNAL
 * while the renderer client is running, which posts to authState instead. requestExternalDisplay
 * saves EXTERNAL with no such check, and onCleared disposes the subscription and unregisters the
 * callback.
 */
package app.display

import android.app.Application
import androidx.annotation.StringRes
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.api.service.shadow.renderer.base.RendererServiceInterface
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import app.renderer.MultiWindowManager
import event.Event
import app.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import ui.item.DialogRequest
import ui.item.SettingItem

/**
 * The display is fixed to SECONDARY in the base-class call, so the inherited resolution logic
 * always targets the external display.
 */
class ExternalDisplayViewModel(
    application: Application,
    private val preferences: PreferencesService,
    internalDisplayManager: InternalDisplayManager,
    rendererWindowService: MultiWindowManager,
    private val rendererService: RendererServiceInterface,
    private val analytics: Analytics
)  : BaseDisplayViewModel(application, preferences, InternalDisplay.SECONDARY, internalDisplayManager, rendererWindowService) {

    private val disposables = CompositeDisposable()
    private val callback = ViewModelCallback(this)

    /**
     * Listen to only external display mode changes.
     */
    private fun subscribeToPreferenceChanges() {
        preferences.preferenceChange
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .filter { it == PreferencesService.Keys.EXTERNAL_DISPLAY_MODE }
            .subscribe {
                // Rebuilding reads the mode from preferences again, so the checked mark follows
                // the stored value after a save.
                publishModes()
            }
            .addTo(disposables)
    }

    private fun onModeSelected(mode: ExternalDisplayMode) {
        // While the client is running, a switch to EXTERNAL is not saved here. An event is posted
        // on authState, and the stored mode stays as it was.
        if (rendererService.isClientRunning && mode == ExternalDisplayMode.EXTERNAL) {
            authState.postValue(Event(true))
        } else {
            saveExternalDisplayMode(mode)
        }
    }

    private fun getExternalDisplayMode(): ExternalDisplayMode {
        return preferences.externalDisplayMode
    }

    /**
     * Builds one item per ExternalDisplayMode constant, in declaration order. Checked marks the
     * constant equal to the stored mode, which is read again for each item.
     */
    private fun buildModeItems(): List<SettingItem> {
        return ArrayList<SettingItem>().apply {
            addAll(ExternalDisplayMode.values().map { mode ->
                SettingItem.RadioButtonItem(
                    title = getString(getModeLabelResId(mode)),
                    checked = mode == getExternalDisplayMode(),
                    action = {
                        analytics.log(Analytics.SettingsVideoExternalDisplayMode.Set(mode))
                        if (mode != getExternalDisplayMode()) {
                            // Only a changed choice needs confirmation. autoDismiss reflects
                            // whether the client is running at click time.
                            emailData.postValue(
                                Event(
                                    DialogRequest.ClickAction(
                                        onAction = { onModeSelected(mode) },
                                        autoDismiss = rendererService.isClientRunning
                                    )
                                )
                            )
                        } else {
                            // User reselects the same option, close dialog immediately without further action.
                            emailData.postValue(Event(DialogRequest.ClickAction(autoDismiss = false)))
                        }
                    }
                )
            })
        }
    }

    @StringRes
    private fun getModeLabelResId(mode: ExternalDisplayMode): Int {
        // The when is exhaustive over the three constants, so a new constant fails to compile
        // until it gets a label here.
        return when (mode) {
            ExternalDisplayMode.DISABLE -> R.string.settings_display_mode_disable
            ExternalDisplayMode.DUAL_SCREEN -> R.string.settings_display_mode_dual_screen
            ExternalDisplayMode.EXTERNAL -> R.string.settings_display_mode_external
        }
    }

    private fun saveExternalDisplayMode(mode: ExternalDisplayMode) {
        // Nothing is published here. The list is refreshed only when preferenceChange reports
        // EXTERNAL_DISPLAY_MODE.
        preferences.externalDisplayMode = mode
    }

    private fun subscribeToRenderer() {
        rendererService.subscribe(callback)
    }

    private fun publishModes() {
        customerEmail.postValue(buildModeItems())
    }

    // Public interface

    public override fun clearAppData() {
        // Publishes before subscribing, so the screen gets the current list without waiting for a
        // preference change.
        publishModes()
        subscribeToRenderer()
        subscribeToPreferenceChanges()
    }

    /**
     * Skips the running-client check that onModeSelected applies.
     */
    override fun requestExternalDisplay() {
        saveExternalDisplayMode(ExternalDisplayMode.EXTERNAL)
    }

    /**
     * Unregisters the same callback instance that was subscribed, so the renderer no longer
     * updates logoutResult.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        rendererService.unsubscribe(callback)
    }
}
