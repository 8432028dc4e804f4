/*
 * Builds the list of resolution, fill-screen and portrait-mode settings for one InternalDisplay
 * and turns clicks on them into dialog requests whose actions write the choice through
 * InternalDisplayManager. The list goes out through customerEmail, and click requests go out
 * through emailData. A preference subscription made at construction listens for this display's
 * resolution-related keys. On each match it rebuilds the list and calls applyResolution, so a
 * write made from a dialog action comes back as a refreshed list. Every setter is skipped while
 * logoutResult holds a non-null value.
 */
package app.display

import android.app.Application
import android.util.Size
import app.R
import event.Event
import app.renderer.MultiWindowManager
import app.util.formatSize
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys.DISPLAY_FILL_SCREEN
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys.DISPLAY_PORTRAIT_MODE
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys.DISPLAY_RESOLUTION
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys.EXTERNAL_DISPLAY_FILL_SCREEN
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys.EXTERNAL_DISPLAY_PORTRAIT_MODE
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys.EXTERNAL_DISPLAY_RESOLUTION
import com.sylemex.shadow.core.api.service.shadow.renderer.base.RendererServiceInterface
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplay.PRIMARY
import com.sylemex.shadow.core.display.InternalDisplay.SECONDARY
import com.sylemex.shadow.core.display.InternalDisplayManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import ui.item.DialogRequest
import ui.item.SettingItem

class DisplayResolutionViewModel(
    application: Application,
    private val display: InternalDisplay,
    private val preferences: PreferencesService,
    private val displayManager: InternalDisplayManager,
    rendererWindowService: MultiWindowManager,
    private val rendererService: RendererServiceInterface,
    private val analytics: Analytics
) : BaseDisplayViewModel(application, preferences, display, displayManager, rendererWindowService) {

    private val disposables = CompositeDisposable()

    private val rendererListener = ViewModelCallback(this)

    /**
     * Both registrations happen at construction and are released in onCleared; init does not
     * publish a list itself, which only happens from clearAppData or a matching preference change.
     */
    init {
        subscribeToPreferenceChanges()
        rendererService.subscribe(rendererListener)
    }

    // refreshes the options whenever a resolution related key of this display changes
    private fun subscribeToPreferenceChanges() {
        // The filter sits after observeOn, so the key check, the rebuild and applyResolution all
        // run on the main thread, with the list posted before applyResolution is called.
        disposables.add(
            preferences
                .preferenceChange
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { isResolutionOrFillScreenPortraitModeKeyUpdateForCurrentDisplay(it) }
                .subscribe {
                    publishResolutionOptions()
                    applyResolution()
                }
        )
    }

    private fun buildResolutionOptions(): List<SettingItem> {
        val settings = mutableListOf<SettingItem>()

        // radiobutton list
        val availableResolutions = displayManager.getAvailableResolutions(display)
        // With three available sizes, only index 2 is the last item and gets the recommended text;
        // every other item gets an empty description.
        val radioButtons = availableResolutions.mapIndexed { index, size ->
            val selected = size == displayManager.getPreferredResolution(display)
            val isLastItem = index == availableResolutions.size - 1
            SettingItem.RadioButtonItem(
                title = size.formatSize,
                description = getString(R.string.recommended).takeIf { isLastItem } ?: "",
                checked = selected,
                action = {
                    if (!selected) {
                        // The analytics event and setResolution run only inside the dialog action;
                        // rendererService.isClientRunning() is read when the item is clicked and
                        // passed along with that action.
                        emailData.postValue(Event(DialogRequest.ClickAction({
                            analytics.log(
                                if (display == PRIMARY)
                                    Analytics.SettingsVideoDisplayResolution.Set(size)
                                else
                                    Analytics.SettingsVideoExternalDisplayResolution.Set(size)
                            )
                            setResolution(size)
                        }, rendererService.isClientRunning())))
                    } else {
                        // Picking the already-selected size still posts a request, but with no
                        // action argument and autoDismiss false.
                        emailData.postValue(Event(DialogRequest.ClickAction(autoDismiss = false)))
                    }
                }
            )
        }
        settings.addAll(radioButtons)

        // The section header and both checkboxes are added only when isMobile() returns true;
        // otherwise the list holds just the radio buttons.
        if (isMobile()) {
            // add checkbox list as section
            settings.add(SettingItem.SectionItem(getString(R.string.video)))

            // add fill screen checkbox
            addFillScreenOption(settings)

            // portrait mode checkbox
            val isChecked = displayManager.hasPortraitModeEnabled(display)
            // The Boolean `it` from the action is sent both to analytics and to
            // setPortraitModeEnabled, so the logged value and the stored value are the same.
            val portraitMode = SettingItem.CheckBoxItem(
                title = getString(R.string.portrait_mode),
                description = getString(R.string.portrait_mode_summary),
                checked = isChecked,
                action = {
                    emailData.postValue(Event(DialogRequest.ClickAction({
                        analytics.log(
                            if (display == PRIMARY)
                                Analytics.SettingsVideoDisplayResolution.PortraitMode(it)
                            else
                                Analytics.SettingsVideoExternalDisplayResolution.PortraitMode(it)
                        )
                        setPortraitModeEnabled(it)
                    }, rendererService.isClientRunning())))
                }
            )
            settings.add(portraitMode)
        }

        return settings
    }

    private fun addFillScreenOption(settings : MutableList<SettingItem>) {
        // The checkbox is offered only when the display has a cutout and the preferred resolution
        // is native; for example, a cutout display with a non-native preferred size gets no
        // checkbox.
        if (displayManager.hasCutoutForDisplay(display) && displayManager.isPreferredResolutionNative(display)) {
            val hasFillScreenEnabled = displayManager.getDisplayFillScreen(display)
            val fillScreenCutout = SettingItem.CheckBoxItem(
                title = getString(R.string.fill_screen),
                description = getString(R.string.fill_screen_summary),
                checked = hasFillScreenEnabled,
                action = {
                    emailData.postValue(Event(DialogRequest.ClickAction({
                        analytics.log(
                            if (display == PRIMARY)
                                Analytics.SettingsVideoDisplayResolution.FitToScreen(it)
                            else
                                Analytics.SettingsVideoExternalDisplayResolution.FitToScreen(it)
                        )
                        setFillScreenEnabled(it)
                    }, rendererService.isClientRunning())))
                }
            )
            settings.add(fillScreenCutout)
        } else {
            // Building the list has a side effect: when the checkbox is not offered, fill screen
            // is written as false, unless a non-null logoutResult blocks the write.
            setFillScreenEnabled(false)
        }
    }

    private fun isResolutionOrFillScreenPortraitModeKeyUpdateForCurrentDisplay(key: Keys): Boolean {
        val preferredResolutionNative = displayManager.isPreferredResolutionNative(display)
        // Because && binds tighter than ||, each line is a separate clause. For example, SECONDARY
        // with EXTERNAL_DISPLAY_FILL_SCREEN and a non-native preferred resolution gives false,
        // while EXTERNAL_DISPLAY_RESOLUTION on SECONDARY gives true.
        return key == DISPLAY_RESOLUTION && display == PRIMARY ||
                key == DISPLAY_FILL_SCREEN && preferredResolutionNative && display == PRIMARY ||
                key == DISPLAY_PORTRAIT_MODE && display == PRIMARY ||
                key == EXTERNAL_DISPLAY_RESOLUTION && display == SECONDARY ||
                key == EXTERNAL_DISPLAY_FILL_SCREEN && preferredResolutionNative && display == SECONDARY ||
                key == EXTERNAL_DISPLAY_PORTRAIT_MODE && display == SECONDARY

    }

    private fun setFillScreenEnabled(enabled: Boolean) {
        Timber.e("setDisplayFillScreenEnabled($enabled)")
        // Any non-null value held in logoutResult makes this setter return without writing; the
        // same check guards the portrait and resolution setters.
        if (logoutResult.value?.get() != null) {
            Timber.w("setDisplayFillScreenEnabled ignored due to set resolution pending")
            return
        }
        displayManager.setDisplayFillScreen(display, enabled)
    }

    private fun setPortraitModeEnabled(enabled: Boolean) {
        Timber.e("setDisplayPortraitModeEnabled($enabled)")
        if (logoutResult.value?.get() != null) {
            Timber.w("setDisplayPortraitModeEnabled ignored due to set resolution pending")
            return
        }
        displayManager.setDisplayPortraitMode(display, enabled)
    }

    private fun setResolution(size: Size) {
        Timber.e("setDisplayResolution($size)")
        if (logoutResult.value?.get() != null) {
            Timber.w("setDisplayResolution ignored due to set resolution pending")
            return
        }
        displayManager.setPreferredResolution(display, size)
    }

    private fun publishResolutionOptions() {
        // postValue hands the list to the main thread asynchronously, so observers see it after
        // this call returns.
        customerEmail.postValue(buildResolutionOptions())
    }

    /**
     * This override only republishes the list; it adds no new subscriptions.
     */
    override fun clearAppData() {
        publishResolutionOptions()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        // Removing the listener here matches the subscribe in init, so the renderer service keeps
        // no reference after the view model is cleared.
        rendererService.unsubscribe(rendererListener)
    }
}
