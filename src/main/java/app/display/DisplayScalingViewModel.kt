/*
 * Builds the scaling choices for one InternalDisplay as radio buttons and sends clicks out as
 * dialog requests that store the chosen scaling. This class keeps its own four LiveData backing
 * fields and returns them from the overridden properties. clearAppData is where the list is first
 * published, the preference subscription is made and the renderer listener is registered. After a
 * scaling write, a one-shot listener calls applyResolution once the write's key change is seen.
 */
package app.display

import android.app.Application
import androidx.lifecycle.MutableLiveData
import event.Event
import app.renderer.MultiWindowManager
import app.util.formatScaling
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys.DISPLAY_SCALING
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys.EXTERNAL_DISPLAY_SCALING
import com.sylemex.shadow.core.api.service.shadow.renderer.base.RendererServiceInterface
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplay.PRIMARY
import com.sylemex.shadow.core.display.InternalDisplay.SECONDARY
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.Optional
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber
import ui.item.DialogRequest
import ui.item.PermissionItem
import ui.item.SettingItem

class DisplayScalingViewModel(application: Application,
                              private val display: InternalDisplay,
                              private val preferences: PreferencesService,
                              private val displayManager: InternalDisplayManager,
                              rendererWindowService: MultiWindowManager,
                              private val rendererService: RendererServiceInterface,
                              private val analytics: Analytics
) : BaseDisplayViewModel(application, preferences, display, displayManager, rendererWindowService) {

    /**
     * Exposed only through the overriding properties at the end of the class.
     */
    private val customerEmailData = MutableLiveData<List<SettingItem>>()
    /**
     * Each backing field is returned by the matching override below, so the base class and
     * observers all share these instances.
     */
    private val emailDataData = MutableLiveData<Event<DialogRequest>>()
    private val tvStateData = MutableLiveData<Event<PermissionItem>>()
    private val logoutResultData = MutableLiveData<Optional<ui.item.SettingsItemCache>>()

    private val disposables = CompositeDisposable()

    private val rendererListener = ViewModelCallback(this)

    // refreshes the options whenever the scaling key of this display changes
    private fun subscribeToPreferenceChanges() {
        disposables.add(
            preferences
                .preferenceChange
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { isScalingKeyUpdateForCurrentDisplay(it) }
                .subscribe { publishScalingOptions() }
        )
    }

    private fun isScalingKeyUpdateForCurrentDisplay(it: Keys): Boolean {
        // && binds tighter than ||, so PRIMARY matches only DISPLAY_SCALING and SECONDARY only
        // EXTERNAL_DISPLAY_SCALING.
        return it == DISPLAY_SCALING && display == PRIMARY || it == EXTERNAL_DISPLAY_SCALING && display == SECONDARY
    }

    private fun subscribeToRenderer() {
        rendererService.subscribe(rendererListener)
    }

    private fun buildScalingOptions(): List<SettingItem> {
        val settings = mutableListOf<SettingItem>()

        // radiobutton list
        val radioButtons = displayManager.getAvailableScalings(display).map { scaling ->
            val selected = scaling == displayManager.getPreferredScaling(display)
            SettingItem.RadioButtonItem(
                title = scaling.formatScaling(),
                description = "",
                checked = selected,
                action =
                    {
                        analytics.log( if (display == PRIMARY)
                            Analytics.SettingsVideoDisplayScaling.Set(scaling)
                        else
                            Analytics.SettingsVideoExternalDisplayScaling.Set(scaling)
                        )
                        emailData.postValue(
                            if (!selected) {
                                // An unselected item gets a request that carries the scaling write
                                // and the renderer's running state; the selected item gets one
                                // with autoDismiss false and no action.
                                Event(DialogRequest.ClickAction({ setDisplayScaling(scaling) }, rendererService.isClientRunning()))
                            } else {
                                Event(DialogRequest.ClickAction(autoDismiss = false))
                            }
                        )
                    }
            )
        }
        settings.addAll(radioButtons)
        return settings
    }

    private fun setDisplayScaling(scaling: Float) {
        Timber.e("setDisplayScaling($scaling)")
        // Any non-null value held in logoutResult skips both the one-shot listener and the write.
        if (logoutResult.value?.get() != null) {
            Timber.w("setDisplayScaling ignored due to set resolution pending")
            return
        }
        // applies the resolution once the new scaling has been stored
        disposables.add(
            preferences.preferenceChange
                .filter { isScalingKeyUpdateForCurrentDisplay(it) }
                .take(1L)
                .subscribe {
                    applyResolution()
                }
        )
        // The write comes after the one-shot listener is added, so a key change emitted during
        // this call can still reach it; that listener has no scheduler and runs applyResolution on
        // the emitting thread.
        displayManager.setPreferredScaling(display, scaling)
    }

    private fun publishScalingOptions() {
        // The list is rebuilt from the manager's current preferred scaling, so checked marks
        // follow the last stored value.
        customerEmail.postValue(buildScalingOptions())
    }

    /**
     * Each call adds another preference subscription and subscribes the renderer listener again.
     */
    override fun clearAppData() {
        publishScalingOptions()
        subscribeToPreferenceChanges()
        subscribeToRenderer()
    }

    /**
     * Returning the private field on every get keeps the base class and the UI on the same
     * LiveData instance.
     */
    override val logoutResult: MutableLiveData<Optional<ui.item.SettingsItemCache>>
        get() = logoutResultData

    override val emailData: MutableLiveData<Event<DialogRequest>>
        get() = emailDataData

    override val tvState: MutableLiveData<Event<PermissionItem>>
        get() = tvStateData

    override val customerEmail: MutableLiveData<List<SettingItem>>
        get() = customerEmailData

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        // The renderer listener is removed here, and disposables.clear() above disposes both the
        // long-lived subscription and any one-shot listeners that are still waiting.
        rendererService.unsubscribe(rendererListener)
    }
}
