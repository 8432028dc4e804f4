/*
 * Shows the two streaming profiles as radio items and applies the one the user picks. A click logs
 * analytics and posts a dialog request; only the dialog's action writes the profile to preferences
 * and sends it to the renderer service. After clearAppData runs, changes to the streaming profile
 * preference rebuild the list, so the checked item follows the stored value. Renderer callbacks
 * then post to logoutResult: a confirmation text after a successful send, and an empty value once
 * video becomes available.
 */
package app.streaming

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.settings.BaseViewModel
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowCallback
import com.sylemex.shadow.core.utils.Optional
import event.Event
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import ui.item.DialogRequest
import ui.item.PermissionItem
import ui.item.SettingItem
import ui.item.SettingsItemCache
import resources.R
import timber.log.Timber
import java.lang.ref.WeakReference

class StreamingProfileViewModel constructor(
    application: Application,
    private val preferences: PreferencesService,
    private val rendererService: RendererService,
    private val analytics: Analytics
) : BaseViewModel(application) {

    private val profileItems: MutableLiveData<List<SettingItem>> = MutableLiveData()
    private val streamingProfileEvent: MutableLiveData<Event<DialogRequest>> = MutableLiveData()
    private val profileEvent: MutableLiveData<Event<PermissionItem>> = MutableLiveData()
    private val videoState: MutableLiveData<Optional<SettingsItemCache>> = MutableLiveData()
    private val settingsEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()
    private val sendState: MutableLiveData<Event<Boolean>> = MutableLiveData()
    private val errorState: MutableLiveData<Event<Boolean>> = MutableLiveData()
    /**
     * The order of this list sets the order of the radio items, so SPEED comes first.
     */
    private val profiles = listOf(ShadowClientStreamingProfile.SPEED, ShadowClientStreamingProfile.RELIABILITY)
    private val disposables = CompositeDisposable()
    /**
     * Kept in a field so that subscribe and unsubscribe get the same instance.
     */
    private val callback: ProfileCallback = ProfileCallback(this)

    override val customerEmail: MutableLiveData<List<SettingItem>>
        get() = profileItems

    override val emailData: MutableLiveData<Event<DialogRequest>>
        get() = streamingProfileEvent

    override val tvState: MutableLiveData<Event<PermissionItem>>
        get() = profileEvent

    override val logoutResult: MutableLiveData<Optional<SettingsItemCache>>
        get() = videoState

    override val pendingLogout: MutableLiveData<Event<Boolean>>
        get() = settingsEvent

    override val deviceStatus: MutableLiveData<Event<Boolean>>
        get() = sendState

    override val authState: MutableLiveData<Event<Boolean>>
        get() = errorState

    private fun getStreamingProfile(): ShadowClientStreamingProfile = preferences.streamingProfile

    /**
     * The checked flag is read from preferences while the list is built, so a stale list needs a
     * full rebuild. autoDismiss is read only when the item is clicked.
     */
    private fun buildProfileItems(): List<SettingItem> {
        val radio = mutableListOf<SettingItem>()

        radio.addAll(
            profiles.map { profile ->
                SettingItem.RadioButtonItem(
                    getString(if (profile == ShadowClientStreamingProfile.SPEED) R.string.settings_streaming_profile_speed else R.string.settings_streaming_profile_reliability),
                    checked = profile == getStreamingProfile(),
                    action = {
                        analytics.log(Analytics.SettingsNetworkStreamingProfile.Set(profile))
                        streamingProfileEvent.postValue(Event(DialogRequest.ClickAction(onAction = { applyStreamingProfile(profile) }, autoDismiss = rendererService.isClientRunning())))
                    }
                )
            }
        )

        return radio
    }

    /**
     * The preference is stored before the renderer is told. The result of the send comes back
     * later through ProfileCallback.onSendStreamingProfile.
     */
    private fun applyStreamingProfile(profile: ShadowClientStreamingProfile) {
        preferences.streamingProfile = profile
        rendererService.sendStreamingProfile(profile)
    }

    /**
     * Posts the current list first, then listens for later preference changes and renderer
     * callbacks.
     */
    override fun clearAppData() {
        refreshProfiles()
        subscribeToPreferenceChanges()
        rendererService.subscribe(callback)
    }

    /**
     * Undoes both subscriptions made in clearAppData, passing the same callback instance that was
     * registered.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        rendererService.unsubscribe(callback)
    }

    /**
     * Events for any other preference key are dropped, so only a streaming profile change rebuilds
     * the items.
     */
    private fun subscribeToPreferenceChanges() {
        preferences
            .preferenceChange
            .filter { it == PreferencesService.Keys.STREAMING_PROFILE }
            .subscribe { refreshProfiles() }.addTo(disposables)
    }

    /**
     * postValue lets this run on the thread the preference stream emits on. If it is posted twice
     * before dispatch, observers get only the newer list.
     */
    private fun refreshProfiles() {
        profileItems.postValue(buildProfileItems())
    }

    private class ProfileCallback constructor(vm: StreamingProfileViewModel) : SimpleShadowCallback() {

        /**
         * A weak reference keeps the registered callback from holding the view model. Once it has
         * been collected, get() returns null and nothing is posted.
         */
        private val viewModel = WeakReference(vm)

        /**
         * A failed send posts nothing, so any earlier message is left as it was.
         */
        override fun onSendStreamingProfile(success: Boolean) {
            if (success) {
                viewModel.get()?.let { vm ->
                    vm.logoutResult.postValue(Optional.of(SettingsItemCache(vm.getString(R.string.settings_streaming_profile_changed))))
                }
            }
        }

        /**
         * Only available == true clears the message. A false value leaves it in place.
         */
        override fun onVideoAvailable(code: Short, available: Boolean) {
            Timber.d("onVideoAvailable($available)")
            if (available) {
                viewModel.get()?.let { vm ->
                    vm.logoutResult.postValue(Optional.empty())
                }
            }
        }
    }
}
