/*
 * Lists the frame rates one display can use as radio buttons and turns a picked rate into a stored
 * preference followed by a resolution resend. clearAppData publishes the list, registers the
 * renderer callback that sets and clears the pending message in logoutResult, and republishes on
 * each change of this display's frame-rate key. Confirming a new rate stores it, and a one-shot
 * preference listener then calls applyResolution. While a message is pending, rate changes are
 * dropped. onCleared disposes every subscription and unregisters the callback.
 */
package app.display

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.renderer.MultiWindowManager
import app.util.formatFrameRate
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.base.RendererServiceInterface
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.Optional
import event.Event
import app.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import ui.item.DialogRequest
import ui.item.PermissionItem
import ui.item.SettingItem
import ui.item.SettingsItemCache
import timber.log.Timber

class DisplayFrameRateViewModel(
    application: Application,
    private val internalDisplay: InternalDisplay,
    private val preferences: PreferencesService,
    private val internalDisplayManager: InternalDisplayManager,
    rendererWindowService: MultiWindowManager,
    private val rendererService: RendererServiceInterface,
    private val analytics: Analytics
) : BaseDisplayViewModel(application, preferences, internalDisplay, internalDisplayManager, rendererWindowService) {

    /**
     * Backing fields exposed below through the base class's property names: customerEmail carries
     * the frame-rate list, emailData the dialog requests and logoutResult the pending message.
     */
    private val frameRateChoices = MutableLiveData<List<SettingItem>>()
    private val externalFrameRateChoices = MutableLiveData<Event<DialogRequest>>()
    private val tvStateData = MutableLiveData<Event<PermissionItem>>()
    private val logoutResultData = MutableLiveData<Optional<ui.item.SettingsItemCache>>()
    override val customerEmail: MutableLiveData<List<SettingItem>> get() = frameRateChoices
    override val logoutResult: MutableLiveData<Optional<ui.item.SettingsItemCache>> get() = logoutResultData
    override val emailData: MutableLiveData<Event<DialogRequest>> get() = externalFrameRateChoices
    override val tvState: MutableLiveData<Event<PermissionItem>> get() = tvStateData

    /**
     * Holds the preference subscription and every one-shot apply listener, so onCleared can
     * dispose them together.
     */
    private val disposables = CompositeDisposable()
    private val callback = ViewModelCallback(this)

    /**
     * Listen to only frame rate changes.
     */
    private fun subscribeToPreferenceChanges() {
        preferences.preferenceChange
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .filter {
                // Other keys, including the other display's frame-rate key, do not rebuild the
                // list.
                isFrameRateKeyUpdateForCurrentDisplay(it)
            }
            .subscribe {
                publishFrameRates()
            }
            .addTo(disposables)
    }

    private fun buildFrameRateItems(): List<SettingItem> {
        return ArrayList<SettingItem>().apply {
            val choices = internalDisplayManager.getAvailableFrameRate(internalDisplay)
            // The preferred rate is read again for each item and compared with exact Float
            // equality to set checked. With three rates, only index 2 meets i == size - 1, so only
            // the last entry gets the unavailable-status description and the others get an empty
            // one.
            addAll(choices.mapIndexed { i, frameRate ->
                val last = i == choices.size - 1
                val isSelected = frameRate == internalDisplayManager.getPreferredFrameRate(internalDisplay)
                SettingItem.RadioButtonItem(
                    title = frameRate.formatFrameRate(),
                    description = if (last) getString(R.string.settings_devices_status_unavailable) else "",
                    checked = isSelected,
                    action = {
                        analytics.log(if (internalDisplay == InternalDisplay.PRIMARY) Analytics.SettingsVideoDisplayFrameRate.Set(frameRate) else Analytics.SettingsVideoExternalDisplayFrameRate.Set(frameRate))
                        if (!isSelected) {
                            // A new rate needs confirmation first, and autoDismiss is read at
                            // click time from whether the renderer client is running.
                            emailData.postValue(Event(DialogRequest.ClickAction(
                                onAction = { setDisplayFrameRate(frameRate) },
                                autoDismiss = rendererService.isClientRunning
                            )))
                        } else {
                            // User reselects the same option, close dialog immediately without further action.
                            emailData.postValue(Event(DialogRequest.ClickAction(autoDismiss = false)))
                        }
                    }
                )
            })
        }
    }

    private fun isFrameRateKeyUpdateForCurrentDisplay(key: PreferencesService.Keys): Boolean {
        // PRIMARY answers only to DISPLAY_FRAME_RATE and SECONDARY only to
        // EXTERNAL_DISPLAY_FRAME_RATE. Any other pairing returns false.
        return if (key == PreferencesService.Keys.DISPLAY_FRAME_RATE && internalDisplay == InternalDisplay.PRIMARY) {
            true
        } else key == PreferencesService.Keys.EXTERNAL_DISPLAY_FRAME_RATE && internalDisplay == InternalDisplay.SECONDARY
    }

    private fun subscribeToRendererUpdates() {
        rendererService.subscribe(callback)
    }

    private fun setDisplayFrameRate(frameRate: Float) {
        Timber.e("setDisplayFrameRate($frameRate)")
        // This check runs before the write below, so a request dropped while a message is pending
        // leaves the stored rate unchanged.
        if (logoutResult.value?.get() != null) {
            // If there is another "request" pending, ignore this request
            Timber.w("setDisplayFrameRate ignored due to set resolution pending")
            return
        }

        // Once preference change is reached, attempt to apply new resolution.
        preferences.preferenceChange
            .filter { isFrameRateKeyUpdateForCurrentDisplay(it) }
            .take(1)
            .subscribe {
                // applyResolution reads the preferred frame rate back from the display manager, so
                // it must run after the new value has been stored.
                applyResolution()
            }
            .addTo(disposables)

        // The listener is attached before this write so that the key change the write causes can
        // reach it. take(1) ends the listener after the first matching key.
        internalDisplayManager.setPreferredFrameRate(internalDisplay, frameRate)
    }

    private fun publishFrameRates() {
        customerEmail.postValue(buildFrameRateItems())
    }

    public override fun clearAppData() {
        publishFrameRates()
        subscribeToPreferenceChanges()
        subscribeToRendererUpdates()
    }

    /**
     * A one-shot apply listener that is still waiting is disposed here and will not call
     * applyResolution.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        rendererService.unsubscribe(callback)
    }
}
