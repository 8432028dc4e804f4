/*
 * Builds the rows of a video settings screen: a video section for the primary display, an optional
 * external-display section and a streaming section with a low-bandwidth checkbox. Each row is a
 * SettingsItemCache that pairs an item with the preference keys it is tied to and an update
 * function that rebuilds the item from the display manager and preferences. Display events from
 * the display manager rerun the updates and republish the list on the main thread. A renderer
 * callback reports video codec requests and changes through logoutResult. The display subscription
 * and the renderer callback are set up in init and released in onCleared.
 */
package app.display

import android.app.Application
import app.R
import app.util.formatFrameRate
import app.util.formatScaling
import app.util.formatSize
import com.sylemex.shadow.core.ShadowClientVideoCodec
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowCallback
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.Optional
import app.settings.SettingsViewModel as SimpleSettingsViewModel
import app.settings.SettingsViewModel.SettingsItemCache
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import ui.item.NavigationTarget
import ui.item.SettingItem
import java.lang.ref.WeakReference

/**
 * The services are kept as fields because the update functions read them again on every refresh;
 * preferences is also handed to the base class together with the application.
 */
class SettingsVideoViewModel(
    application: Application,
    private val applicationConfiguration: ApplicationConfiguration,
    private val preferences: PreferencesService,
    private val internalDisplayManager: InternalDisplayManager,
    private val rendererService: RendererService,
    private val analytics: Analytics,
) : SimpleSettingsViewModel(application, preferences) {

    /**
     * Kept in a field so that the instance given to subscribe in init is the same one given to
     * unsubscribe in onCleared.
     */
    private val codecCallback = CodecCallback(this)

    /**
     * Holds the display-event subscription so that onCleared can dispose it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * The order of the addAll calls sets the row order: video, then external display only when the
     * multi-screen feature is on and the device is not a TV, then streaming. Subscriptions start
     * only after all rows exist, so the first display event already finds the full list.
     */
    init {
        getItems().addAll(buildDisplayItems())
        if (applicationConfiguration.featureMultiScreen && !isTv()) {
            getItems().addAll(buildExternalDisplayItems())
        }
        getItems().addAll(buildStreamingItems())

        subscribeToDisplayEvents()
        rendererService.subscribe(codecCallback)
    }

    /**
     * Each navigation row here is disabled while display safe mode is on. isEnabled is read only
     * once, here; the update functions copy only value, so isEnabled keeps its construction-time
     * state.
     */
    private fun buildDisplayItems(): List<SettingsItemCache> {
        val items = mutableListOf<SettingsItemCache>()

        items += SettingsItemCache(
            item = SettingItem.SectionItem(
                title = getString(R.string.settings_video_section_video)
            )
        )
        // All three keys are listed for this row, although updateDisplayResolution reads only the
        // preferred resolution of the primary display.
        items += SettingsItemCache(
            item = SettingItem.NavigationItem(
                title = getString(R.string.settings_video_resolution),
                description = getString(R.string.settings_video_resolution_desc),
                settingsScreen = NavigationTarget.RESOLUTION,
                isEnabled = !rendererService.isDisplaySafeModeEnabled(),
                analyticsAction = Analytics.SettingsVideo.DisplayResolution(),
            ),
            key = listOf(
                PreferencesService.Keys.DISPLAY_RESOLUTION,
                PreferencesService.Keys.DISPLAY_PORTRAIT_MODE,
                PreferencesService.Keys.DISPLAY_FILL_SCREEN,
            ),
            update = ::updateDisplayResolution,
        )

        items += SettingsItemCache(
            item = SettingItem.NavigationItem(
                title = getString(R.string.settings_video_frame_rate),
                description = getString(R.string.settings_video_frame_rate_desc),
                settingsScreen = NavigationTarget.FRAME_RATE,
                isEnabled = !rendererService.isDisplaySafeModeEnabled(),
                analyticsAction = Analytics.SettingsVideo.DisplayFrameRate(),
            ),
            key = listOf(
                PreferencesService.Keys.DISPLAY_FRAME_RATE,
            ),
            update = ::updateDisplayFrameRate,
        )

        items += SettingsItemCache(
            item = SettingItem.NavigationItem(
                title = getString(R.string.settings_video_scaling),
                description = getString(R.string.settings_video_scaling_desc),
                settingsScreen = NavigationTarget.SCALING,
                isEnabled = !rendererService.isDisplaySafeModeEnabled(),
                analyticsAction = Analytics.SettingsVideo.DisplayScaling(),
            ),
            key = listOf(
                PreferencesService.Keys.DISPLAY_SCALING,
            ),
            update = ::updateDisplayScaling,
        )

        return items
    }

    /**
     * Visibility here is layered. The mode row needs a secondary display. The resolution, frame
     * rate and scaling rows also need the mode to be something other than DISABLE.
     */
    private fun buildExternalDisplayItems(): List<SettingsItemCache> {
        val items = mutableListOf<SettingsItemCache>()

        // The experimental flag follows whether a secondary display is present. It has an empty
        // key list, and its value is refreshed by updateExternalDisplaySection.
        items += SettingsItemCache(
            item = SettingItem.SectionItem(
                title = getString(R.string.settings_video_section_external_display),
                isExperimental = hasSecondaryDisplay(),
                showDivider = true,
            ),
            key = emptyList(),
            update = ::updateExternalDisplaySection,
        )

        // Starts visible only with a secondary display and safe mode off. Once
        // updateExternalDisplayMode runs, visibility depends on hasSecondaryDisplay alone.
        items += SettingsItemCache(
            item = SettingItem.NavigationItem(
                title = getString(R.string.settings_video_external_display_mode),
                description = getString(R.string.settings_video_external_display_mode_desc),
                settingsScreen = NavigationTarget.EXTERNAL_DISPLAY_MODE,
                isVisible = hasSecondaryDisplay() && !rendererService.isDisplaySafeModeEnabled(),
                analyticsAction = Analytics.SettingsVideo.ExternalDisplayMode(),
            ),
            key = listOf(
                PreferencesService.Keys.EXTERNAL_DISPLAY_MODE,
            ),
            update = ::updateExternalDisplayMode,
        )

        // Example: with a secondary display connected but the mode set to DISABLE,
        // isExternalDisplayEnabled is false, so this row and the two below it start hidden.
        items += SettingsItemCache(
            item = SettingItem.NavigationItem(
                title = getString(R.string.settings_video_resolution),
                description = getString(R.string.settings_video_resolution_desc),
                settingsScreen = NavigationTarget.EXTERNAL_DISPLAY_RESOLUTION,
                isVisible = isExternalDisplayEnabled() && !rendererService.isDisplaySafeModeEnabled(),
                analyticsAction = Analytics.SettingsVideo.ExternalDisplayResolution(),
            ),
            key = listOf(
                PreferencesService.Keys.EXTERNAL_DISPLAY_RESOLUTION,
                PreferencesService.Keys.EXTERNAL_DISPLAY_PORTRAIT_MODE,
                PreferencesService.Keys.EXTERNAL_DISPLAY_FILL_SCREEN,
            ),
            update = ::updateExternalDisplayResolution,
        )

        items += SettingsItemCache(
            item = SettingItem.NavigationItem(
                title = getString(R.string.settings_video_frame_rate),
                description = getString(R.string.settings_video_frame_rate_desc),
                settingsScreen = NavigationTarget.EXTERNAL_DISPLAY_FRAME_RATE,
                isVisible = isExternalDisplayEnabled() && !rendererService.isDisplaySafeModeEnabled(),
                analyticsAction = Analytics.SettingsVideo.ExternalDisplayFrameRate(),
            ),
            key = listOf(
                PreferencesService.Keys.EXTERNAL_DISPLAY_FRAME_RATE,
            ),
            update = ::updateExternalDisplayFrameRate,
        )

        items += SettingsItemCache(
            item = SettingItem.NavigationItem(
                title = getString(R.string.settings_video_scaling),
                description = getString(R.string.settings_video_scaling_desc),
                settingsScreen = NavigationTarget.EXTERNAL_DISPLAY_SCALING,
                isVisible = isExternalDisplayEnabled() && !rendererService.isDisplaySafeModeEnabled(),
                analyticsAction = Analytics.SettingsVideo.ExternalDisplayScaling(),
            ),
            key = listOf(
                PreferencesService.Keys.EXTERNAL_DISPLAY_SCALING,
            ),
            update = ::updateExternalDisplayScaling,
        )

        return items
    }

    private fun buildStreamingItems(): List<SettingsItemCache> {
        val items = mutableListOf<SettingsItemCache>()

        items += SettingsItemCache(
            item = SettingItem.SectionItem(
                title = getString(R.string.settings_video_section_streaming)
            )
        )
        items += SettingsItemCache(
            item = SettingItem.CheckBoxItem(
                title = getString(R.string.settings_video_low_bandwidth),
                description = getString(R.string.settings_video_low_bandwidth_desc),
                action = { checked ->
                    analytics.log(Analytics.SettingsVideo.LowBandwidthMode(checked))
                    preferences.streamingLowBandwidthModeEnabled = checked

                    rendererService.setVideoCodec(
                        if (checked) {
                            ShadowClientVideoCodec.H265
                        } else {
                            ShadowClientVideoCodec.H264
                        }
                    )
                }
            ),
            key = listOf(
                PreferencesService.Keys.STREAMING_LOW_BANDWIDTH_MODE
            ),
            update = ::updateLowBandwidthMode,
        )

        return items
    }

    /**
     * Same pattern in every update function: a safe cast. If the cache holds another item type, it
     * returns and leaves the item unchanged. Otherwise it copies the item with a fresh value, so
     * fields not named in copy keep their values.
     */
    private fun updateDisplayResolution(cache: SettingsItemCache) {
        cache.item = (cache.item as? SettingItem.NavigationItem ?: return).copy(
            value = internalDisplayManager.getPreferredResolution(
                InternalDisplay.PRIMARY
            ).formatSize
        )
    }

    private fun updateDisplayFrameRate(cache: SettingsItemCache) {
        cache.item = (cache.item as? SettingItem.NavigationItem ?: return).copy(
            value = internalDisplayManager.getPreferredFrameRate(InternalDisplay.PRIMARY).formatFrameRate()
        )
    }

    private fun updateDisplayScaling(cache: SettingsItemCache) {
        cache.item = (cache.item as? SettingItem.NavigationItem ?: return).copy(
            value = internalDisplayManager.getPreferredScaling(InternalDisplay.PRIMARY).formatScaling()
        )
    }

    /**
     * Recomputes only the experimental flag, so the title and divider set at construction stay as
     * they were.
     */
    private fun updateExternalDisplaySection(cache: SettingsItemCache) {
        cache.item = (cache.item as? SettingItem.SectionItem ?: return).copy(
            isExperimental = hasSecondaryDisplay()
        )
    }

    /**
     * The when covers all three ExternalDisplayMode values without an else. Visibility is reset to
     * hasSecondaryDisplay, which leaves out the safe-mode condition used when the row was built.
     */
    private fun updateExternalDisplayMode(cache: SettingsItemCache) {
        cache.item = (cache.item as? SettingItem.NavigationItem ?: return).copy(
            value = when (preferences.externalDisplayMode) {
                ExternalDisplayMode.DISABLE -> getString(R.string.settings_video_external_display_mode_disabled)
                ExternalDisplayMode.DUAL_SCREEN -> getString(R.string.settings_video_external_display_mode_dual_screen)
                ExternalDisplayMode.EXTERNAL -> getString(R.string.settings_video_external_display_mode_external)
            },
            isVisible = hasSecondaryDisplay(),
        )
        // The resolution, frame rate and scaling rows take their visibility from
        // isExternalDisplayEnabled, which reads the mode, so their keys are notified after every
        // mode refresh.
        notifyKeyChanged(PreferencesService.Keys.EXTERNAL_DISPLAY_RESOLUTION)
        notifyKeyChanged(PreferencesService.Keys.EXTERNAL_DISPLAY_FRAME_RATE)
        notifyKeyChanged(PreferencesService.Keys.EXTERNAL_DISPLAY_SCALING)
        // The virtual game pad is turned off while an external display is in use.
        if (isExternalDisplayEnabled()) {
            preferences.controlsGamePadVirtualEnabled = false
        }
        // Notified whether or not the preference was just changed, so anything tied to this key is
        // refreshed on every mode update.
        notifyKeyChanged(PreferencesService.Keys.CONTROLS_GAME_PAD_VIRTUAL)
    }

    /**
     * The secondary-display updates set isVisible from isExternalDisplayEnabled only, without the
     * safe-mode check applied at construction.
     */
    private fun updateExternalDisplayResolution(cache: SettingsItemCache) {
        cache.item = (cache.item as? SettingItem.NavigationItem ?: return).copy(
            value = internalDisplayManager.getPreferredResolution(
                InternalDisplay.SECONDARY
            ).formatSize,
            isVisible = isExternalDisplayEnabled(),
        )
    }

    private fun updateExternalDisplayFrameRate(cache: SettingsItemCache) {
        cache.item = (cache.item as? SettingItem.NavigationItem ?: return).copy(
            value = internalDisplayManager.getPreferredFrameRate(InternalDisplay.SECONDARY).formatFrameRate(),
            isVisible = isExternalDisplayEnabled(),
        )
    }

    private fun updateExternalDisplayScaling(cache: SettingsItemCache) {
        cache.item = (cache.item as? SettingItem.NavigationItem ?: return).copy(
            value = internalDisplayManager.getPreferredScaling(InternalDisplay.SECONDARY).formatScaling(),
            isVisible = isExternalDisplayEnabled(),
        )
    }

    /**
     * The checkbox state comes from the stored preference, so after the action above writes it, an
     * update reflects the new value.
     */
    private fun updateLowBandwidthMode(cache: SettingsItemCache) {
        cache.item = (cache.item as? SettingItem.CheckBoxItem ?: return).copy(
            checked = preferences.streamingLowBandwidthModeEnabled
        )
    }

    /**
     * Visibility and experimental-flag decisions all go through this one check.
     */
    private fun hasSecondaryDisplay(): Boolean {
        return internalDisplayManager.hasSecondaryDisplay()
    }

    /**
     * Example: a secondary display with mode DUAL_SCREEN gives true. With no secondary display it
     * gives false for any mode, DUAL_SCREEN and EXTERNAL included.
     */
    private fun isExternalDisplayEnabled(): Boolean {
        return hasSecondaryDisplay() &&
                preferences.externalDisplayMode != ExternalDisplayMode.DISABLE
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread, so the updates and
     * publishing run on the main thread. distinctUntilChanged drops an event equal to the previous
     * one, so a repeated identical event does not rebuild the list.
     */
    private fun subscribeToDisplayEvents() {
        internalDisplayManager.displayEvent()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe {
                // Updates run before publishing so that the published items carry the refreshed
                // values and visibility.
                runAllUpdates()
                publishEnabledItems()
            }
            .addTo(compositeDisposable)
    }

    /**
     * After the base class clears, the display subscription is disposed and the renderer callback
     * is removed, so neither reaches this view model afterwards.
     */
    override fun onCleared() {
        super.onCleared()

        compositeDisposable.dispose()
        rendererService.unsubscribe(codecCallback)
    }

    /**
     * Holds the view model only through a WeakReference, so the renderer keeping this callback
     * does not keep the view model reachable. Once the view model is collected, each callback
     * returns early.
     */
    private class CodecCallback(
        viewModel: SettingsVideoViewModel,
    ) : SimpleShadowCallback() {

        private val viewModelRef = WeakReference(viewModel)

        /**
         * Only a request that was sent produces a message: the set-codec string, wrapped in
         * Optional.of and posted to logoutResult. When sent is false, nothing is posted.
         */
        override fun onSendVideoCodec(sent: Boolean) {
            super.onSendVideoCodec(sent)
            if (!sent) return
            val viewModel = viewModelRef.get() ?: return
            viewModel.logoutResult.postValue(
                Optional.of(
                    ui.item.SettingsItemCache(
                        viewModel.getString(R.string.settings_video_set_codec)
                    )
                )
            )
        }

        /**
         * Any codec update posts an empty Optional, replacing the message posted by
         * onSendVideoCodec.
         */
        override fun onVideoCodecUpdated(videoCodec: ShadowClientVideoCodec) {
            super.onVideoCodecUpdated(videoCodec)
            val viewModel = viewModelRef.get() ?: return
            viewModel.logoutResult.postValue(Optional.empty())
        }
    }
}
