/*
 * Builds the streaming settings list held by the shared settings model. It adds a streaming
 * section and then, when the configuration allows it, a network section with an IPv4 fallback
 * checkbox. Each entry is wrapped in a SettingsItemCache with the preference keys it depends on
 * and a private updater. The updater copies the item with a fresh checked state or value text read
 * from PreferencesService. Checkbox actions log to Analytics, then push the change to preferences
 * and to the Shadow or renderer service.
 */
package app.streaming

import android.app.Application
import app.R
import app.settings.SettingsViewModel as SimpleSettingsViewModel
import app.settings.SettingsViewModel.SettingsItemCache
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import ui.item.NavigationTarget
import ui.item.SettingItem.CheckBoxItem
import ui.item.SettingItem.NavigationItem
import ui.item.SettingItem.SectionItem

class SettingsItemsViewModel(
    application: Application,
    private val configuration: ApplicationConfiguration,
    private val preferences: PreferencesService,
    private val shadowService: ShadowService,
    private val rendererService: RendererService,
    private val analytics: Analytics
) : SimpleSettingsViewModel(application, preferences) {

    /**
     * Main items are appended before the fallback items, so the network section always follows the
     * streaming section in the list.
     */
    init {
        getItems().addAll(buildMainItems())
        getItems().addAll(buildFallbackItems())
    }

    private fun buildFallbackItems(): List<SettingsItemCache> {
        return buildList {
            // With featureGapFallbackIPv4 off, this returns an empty list, so neither the network
            // section header nor the IPv4 checkbox is added.
            if (configuration.featureGapFallbackIPv4) {
                add(SettingsItemCache(
                    SectionItem(
                        title = getString(R.string.settings_network_settings_section)
                    )
                ))
                // The new flag comes from inverting the service's current forceIPv4Fallback rather
                // than from checked, which only goes to analytics. The same value is written to
                // the service and to gapFallbackIpv4, which updateIPv4Fallback reads back.
                add(SettingsItemCache(
                    item = CheckBoxItem(
                        title = getString(R.string.settings_streaming_ipv4_fallback),
                        description = getString(R.string.settings_streaming_ipv4_disabled_message),
                        action = { checked ->
                            analytics.log(Analytics.SettingsNetwork.IPv4Fallback(checked))
                            val enabled = !shadowService.forceIPv4Fallback
                            shadowService.forceIPv4Fallback = enabled
                            preferences.gapFallbackIpv4 = enabled
                        }
                    ),
                    key = listOf(PreferencesService.Keys.GAP_FALLBACK_IPV4),
                    update = {
                        updateIPv4Fallback(it)
                    })
                )
            }
        }
    }

    private fun buildMainItems(): List<SettingsItemCache> {
        return buildList {
            add(SettingsItemCache(
                SectionItem(
                    title = getString(R.string.settings_streaming_streaming_section)
                )
            ))

            // Each entry pairs its item with the preference keys in key and an updater in
            // update that rewrites the item from current preferences.
            add(SettingsItemCache(
                item = NavigationItem(
                    title = getString(R.string.settings_streaming_bandwidth_section),
                    description = getString(R.string.settings_streaming_bandwidth_section_description),
                    settingsScreen = NavigationTarget.BANDWIDTH,
                    analyticsAction = Analytics.SettingsNetwork.Bandwidth()
                ),
                key = listOf(PreferencesService.Keys.STREAMING_BANDWIDTH),
                update = { updateStreamingBandwidth(it) }
            ))

            add(SettingsItemCache(
                item = NavigationItem(
                    title = getString(R.string.settings_streaming_profile_section),
                    description = getString(R.string.settings_streaming_profile_section_description),
                    settingsScreen = NavigationTarget.STREAMING_PROFILE,
                    analyticsAction = Analytics.SettingsNetwork.StreamingProfile()
                ),
                key = listOf(PreferencesService.Keys.STREAMING_PROFILE),
                update = { updateStreamingProfile(it) }
            ))

            // Toggling writes the preference before signalling the renderer, so the stored value
            // already matches the box when sendToggleDynamicBitrate is called.
            add(SettingsItemCache(
                item = CheckBoxItem(
                    title = getString(R.string.settings_streaming_dynamic_bitrate_section),
                    description = getString(R.string.settings_streaming_dynamic_bitrate_section_description),
                    action = { checked ->
                        analytics.log(Analytics.SettingsNetwork.DynamicBitrate(checked))
                        preferences.streamingDynamicBitrateEnabled = checked
                        rendererService.sendToggleDynamicBitrate()
                    }
                ),
                key = listOf(PreferencesService.Keys.STREAMING_DYNAMIC_BITRATE),
                update = { updateDynamicBitrateEnabled(it) }
            ))

            // The speed test entry is added only when isTv() is true; otherwise its key and
            // updater are never registered.
            if (isTv()) {
                add(SettingsItemCache(
                    item = NavigationItem(
                        title = getString(R.string.settings_streaming_bandwidth_speedtest_section),
                        description = getString(R.string.settings_streaming_bandwidth_speedtest_section_description),
                        settingsScreen = NavigationTarget.SPEED_TEST,
                        analyticsAction = Analytics.SettingsNetwork.SpeedTest()
                    ),
                    key = listOf(PreferencesService.Keys.STREAMING_SPEED_TEST_BANDWIDTH),
                    update = { updateSpeedTestBandwidth(it) }
                ))
            }
        }
    }

    private fun updateDynamicBitrateEnabled(cacheItem: SettingsItemCache) {
        // Each updater returns without change if the cached item is not the expected type, so a
        // mismatched pairing leaves the item as it was.
        val checkboxItem = cacheItem.item as? CheckBoxItem ?: return
        val enabled = preferences.streamingDynamicBitrateEnabled
        // copy keeps title, description and action and replaces only checked with the stored
        // preference.
        cacheItem.item = checkboxItem.copy(checked = enabled)
    }

    private fun updateIPv4Fallback(cacheItem: SettingsItemCache) {
        val checkboxItem = cacheItem.item as? CheckBoxItem ?: return
        val enabled = preferences.gapFallbackIpv4
        cacheItem.item = checkboxItem.copy(checked = enabled)
    }

    private fun updateSpeedTestBandwidth(cacheItem: SettingsItemCache) {
        val navigationItem = cacheItem.item as? NavigationItem ?: return
        val bitrate = preferences.getStreamingSpeedTestBandwidth()
        // Only a positive stored rate is shown, truncated to whole Mbps: 25_800_000 becomes 25.
        // Zero or a negative rate sets the value to an empty string.
        val value = if (bitrate > 0) {
            getString(R.string.settings_streaming_bandwidth_speedtest_mbps, bitrate / 1_000_000)
        } else {
            ""
        }
        cacheItem.item = navigationItem.copy(value = value)
    }

    private fun updateStreamingBandwidth(cacheItem: SettingsItemCache) {
        val navigationItem = cacheItem.item as? NavigationItem ?: return
        // Integer division drops the fraction, so 2_500_000 bps shows as 2, and the number is
        // passed to the string resource as text.
        val megabits = (preferences.getStreamingBandwidth() / 1_000_000).toString()
        val value = getString(R.string.settings_streaming_bandwidth_item, megabits)
        cacheItem.item = navigationItem.copy(value = value)
    }

    private fun updateStreamingProfile(cacheItem: SettingsItemCache) {
        val navigationItem = cacheItem.item as? NavigationItem ?: return
        val streamingProfile = preferences.streamingProfile
        // Any profile other than SPEED shows the clarity label.
        val value = if (streamingProfile == ShadowClientStreamingProfile.SPEED) {
            getString(R.string.settings_streaming_profile_section_speed)
        } else {
            getString(R.string.settings_streaming_profile_section_clarity)
        }
        cacheItem.item = navigationItem.copy(value = value)
    }
}
