/*
 * Builds the sound settings list for the base SettingsViewModel: an optional emergency warning,
 * then an audio section with a navigation row to the quality screen and a microphone checkbox.
 * Rows are added once in init, so the emergency check and each row's isEnabled are fixed at
 * construction. Each row carries the preference keys it shows and an update function that rewrites
 * its item from current preferences. The microphone checkbox never writes its preference from the
 * click alone. It writes only after the permission flow, or when it is unchecked.
 */
package settings

import android.Manifest
import android.app.Application
import app.R
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.AudioQuality
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.PreferencesService.Keys
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import event.Event
import io.reactivex.rxjava3.disposables.CompositeDisposable
import ui.item.PermissionItem
import ui.item.PermissionMessage
import ui.item.SettingItem.CheckBoxItem
import ui.item.SettingItem.NavigationItem
import ui.item.SettingItem.SectionItem
import ui.item.SettingItem.WarningItem
import ui.item.NavigationTarget
import app.settings.SettingsViewModel as SimpleSettingsViewModel
import app.settings.SettingsViewModel.SettingsItemCache

class SoundSettingsViewModel(application: Application,
                             private val preferences: PreferencesService,
                             private val rendererService: RendererService,
                             private val analytics: Analytics
) : SimpleSettingsViewModel(application, preferences) {
    private val disposables2 = CompositeDisposable()

    init {
        // The warning is added first, so in emergency mode it sits above the audio section.
        getItems().addAll(buildEmergencyItems())
        getItems().addAll(buildAudioItems())
    }

    private fun buildAudioItems(): List<SettingsItemCache> {
        val items = mutableListOf<SettingsItemCache>()
        items += SettingsItemCache(item = SectionItem(getString(R.string.settings_section_audio)))
        items += SettingsItemCache(
                item = NavigationItem(title = getString(R.string.settings_audio_out_quality),
                        description = getString(R.string.settings_audio_out_quality_description),
                        settingsScreen = NavigationTarget.AUDIO_OUT_QUALITY,
                        isEnabled = !rendererService.isRunningInEmergencyEnvironment(),
                        analyticsAction = Analytics.SettingsAudio.Quality()),
                key = listOf(Keys.STREAMING_AUDIO_OUT_QUALITY),
                update = ::updateStreamingAudioOutQuality)
        items += SettingsItemCache(
                item = CheckBoxItem(title = getString(R.string.settings_microphone),
                        description = getString(R.string.settings_microphone_description),
                        isEnabled = !rendererService.isRunningInEmergencyEnvironment(),
                        action = { checked ->
                            analytics.log(Analytics.SettingsAudio.Microphone(checked))
                            requestMicrophone(checked)
                        }),
                key = listOf(Keys.MICROPHONE_ENABLED),
                update = ::updateMicrophoneEnabled)
        return items
    }

    private fun buildEmergencyItems(): List<SettingsItemCache> {
        val items = mutableListOf<SettingsItemCache>()

        if (rendererService.isRunningInEmergencyEnvironment()) {
            items += SettingsItemCache(WarningItem(getString(R.string.settings_emergency_mode_warning)))
        }
        return items
    }

    private fun requestMicrophone(enabled: Boolean) {
        // Enabling goes through a RECORD_AUDIO permission request posted on tvState. The callback
        // passes the grant result to both the renderer and the preference, so a denial stores
        // false.
        if (enabled) {
            tvState.postValue(Event(PermissionItem(
                    permission = Manifest.permission.RECORD_AUDIO,
                    callback = { granted ->
                        rendererService.enableRecording(granted)
                        preferences.microphoneEnabled = granted
                    },
                    dialogText = PermissionMessage(
                            title = getString(R.string.settings_microphone_permission_title),
                            message = getString(R.string.settings_microphone_permission_message)
                    )
            )))
        } else {
            // Disabling needs no permission, so recording stops and the preference is cleared at
            // once.
            rendererService.enableRecording(false)
            preferences.microphoneEnabled = false
        }
    }

    private fun updateMicrophoneEnabled(item: SettingsItemCache) {
        (item.item as? CheckBoxItem)?.let {
            item.item = it.copy(checked = preferences.microphoneEnabled)
        }
    }

    private fun updateStreamingAudioOutQuality(item: SettingsItemCache) {
        (item.item as? NavigationItem)?.let {
            // Uses the same string resources as the radio rows in AudioSettingsViewModel, so HIGH
            // shows the same label here and on that screen.
            item.item = it.copy(value = when (preferences.streamingAudioOutQuality) {
                AudioQuality.REGULAR -> getString(R.string.settings_audio_quality_regular)
                AudioQuality.HIGH -> getString(R.string.settings_audio_quality_high)
            })
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables2.clear()
    }
}
