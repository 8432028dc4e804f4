/*
 * Drives the audio output quality screen. It posts one radio row per quality to customerEmail, and
 * a row click becomes a ClickAction event on emailData. When that action runs, the quality is
 * stored and the matching codec is sent to the renderer. clearAppData posts the first list,
 * subscribes to preference changes that rebuild it, and registers a renderer callback that reports
 * the active codec through logoutResult. onCleared disposes the subscription and unregisters the
 * same callback.
 */
package settings

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.R
import com.sylemex.shadow.core.ShadowClientAudioCodec
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.AudioQuality
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowCallback
import com.sylemex.shadow.core.utils.Optional
import event.Event
import io.reactivex.rxjava3.disposables.CompositeDisposable
import ui.item.DialogRequest
import ui.item.PermissionItem
import ui.item.SettingItem
import ui.item.SettingItem.RadioButtonItem
import ui.item.SettingsItemCache
import timber.log.Timber
import app.settings.BaseViewModel
import java.lang.ref.WeakReference

class AudioSettingsViewModel(application: Application,
                             private val preferences: PreferencesService,
                             private val rendererService: RendererService,
                             private val analytics: Analytics) : BaseViewModel(application) {

    override val customerEmail = MutableLiveData<List<SettingItem>>()
    override val emailData = MutableLiveData<Event<DialogRequest>>()
    override val tvState = MutableLiveData<Event<PermissionItem>>()
    override val logoutResult = MutableLiveData<Optional<SettingsItemCache>>()
    override val pendingLogout = MutableLiveData<Event<Boolean>>()
    override val deviceStatus = MutableLiveData<Event<Boolean>>()
    override val authState = MutableLiveData<Event<Boolean>>()
    private val disposables = CompositeDisposable()

    /**
     * This order sets the order of the radio rows. Every value here needs a branch in the when
     * blocks of buildItems and applyAudioQuality, which have no else.
     */
    private val qualities = listOf(AudioQuality.REGULAR, AudioQuality.HIGH)

    /**
     * Posts the list at once rather than waiting for preferenceChange, which refreshes only when
     * it emits the quality key.
     */
    override fun clearAppData() {
        refreshItems()
        subscribeToPreferences()
        rendererService.subscribe(codecCallback)
    }

    override fun onCleared() {
        super.onCleared()

        disposables.clear()
        rendererService.unsubscribe(codecCallback)
    }

    /**
     * Read on every access, so each buildItems call checks the quality stored at that moment.
     */
    private val selectedQuality: AudioQuality
        get() = preferences.streamingAudioOutQuality

    private fun buildItems(): List<SettingItem> {
        val items = mutableListOf<SettingItem>()
        // One radio item per entry in qualities, in that order: REGULAR, then HIGH. A click does
        // not apply the quality. It logs it and posts a ClickAction that applies it later, with
        // autoDismiss true while the client is running.
        items += qualities.map { quality ->
            RadioButtonItem(title = when (quality) {
                AudioQuality.REGULAR -> getString(R.string.settings_audio_quality_regular)
                AudioQuality.HIGH -> getString(R.string.settings_audio_quality_high)
            },
                    checked = quality == selectedQuality,
                    action = {
                        analytics.log(Analytics.SettingsAudioOutQuality.Set(quality))
                        emailData.postValue(Event(DialogRequest.ClickAction(
                                onAction = { applyAudioQuality(quality) },
                                autoDismiss = rendererService.isClientRunning())))
                    })
        }
        return items
    }

    private fun applyAudioQuality(quality: AudioQuality) {
        // REGULAR maps to OPUS and HIGH to FLAC. AudioCallback shows the FLAC label for FLAC or
        // PCM, and the Opus label for any other codec.
        val codec = when (quality) {
            AudioQuality.REGULAR -> ShadowClientAudioCodec.OPUS
            AudioQuality.HIGH -> ShadowClientAudioCodec.FLAC
        }
        // Rows are not rebuilt here. Their checked state changes only when preferenceChange emits
        // STREAMING_AUDIO_OUT_QUALITY and refreshItems runs.
        preferences.streamingAudioOutQuality = quality
        rendererService.sendAudioOutCodec(codec)
    }

    private fun subscribeToPreferences() {
        // The filter drops every other preference key. The subscription is kept in disposables so
        // onCleared can dispose it.
        disposables.add(preferences.preferenceChange.filter { key -> key == PreferencesService.Keys.STREAMING_AUDIO_OUT_QUALITY }
                .subscribe { refreshItems() })
    }

    private fun refreshItems() {
        customerEmail.postValue(buildItems())
    }

    /**
     * Created once and held in a field, so clearAppData and onCleared pass the same instance to
     * subscribe and unsubscribe.
     */
    private val codecCallback = AudioCallback(this)

    // Holds the view model weakly so the renderer subscription does not keep it alive.
    private class AudioCallback(viewModel: AudioSettingsViewModel) : SimpleShadowCallback() {
        private val viewModelRef = WeakReference(viewModel)

        override fun onAudioOutCodecChanged(codec: ShadowClientAudioCodec) {
            Timber.d("onAudioOutCodecChanged($codec)")
            // Posts nothing once the view model has been garbage collected.
            val viewModel = viewModelRef.get() ?: return
            // For example, OPUS posts the Opus label, while FLAC or PCM posts the FLAC label.
            // postValue may be called from any thread, and only the last value posted before the
            // main thread runs is delivered.
            viewModel.logoutResult.postValue(Optional.of(SettingsItemCache(
                    if (codec != ShadowClientAudioCodec.PCM && codec != ShadowClientAudioCodec.FLAC)
                        viewModel.getString(R.string.settings_audio_out_opus_codec)
                    else
                        viewModel.getString(R.string.settings_audio_out_flac_codec))))
        }

        override fun onVideoAvailable(id: Short, available: Boolean) {
            Timber.d("onVideoAvailable($available)")
            // Only available video clears the codec label, by posting an empty Optional. A false
            // value, and the id, are ignored.
            if (available) {
                viewModelRef.get()?.logoutResult?.postValue(Optional.empty())
            }
        }
    }
}
