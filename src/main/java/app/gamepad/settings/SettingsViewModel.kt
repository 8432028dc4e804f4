/*
 * Extends the shared settings view model with a controller section: at construction it appends an
 * optional emergency warning, then the control items, to the inherited item list. Each control
 * item pairs a setting widget with the preference key it reflects and an update function that
 * rereads the preference and replaces the cached item with an adjusted copy. Which items exist
 * depends on isMobile, hasTouchscreen and isTv, checked once when the list is built. Checkbox
 * actions log an analytics event first, then store the value or message the renderer.
 */
package app.gamepad.settings

import android.app.Application
import app.util.isTouchMode
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.display.InternalDisplayManager
import app.settings.SettingsViewModel as SimpleSettingsViewModel
import app.settings.SettingsViewModel.SettingsItemCache
import gamepad.GamepadDetector
import resources.R
import ui.item.NavigationTarget
import ui.item.SettingItem
import ui.item.VirtualGamepadLayout

class SettingsViewModel(
    application: Application,
    private val preferences: PreferencesService,
    private val internalDisplayManager: InternalDisplayManager,
    private val rendererService: RendererService,
    private val analytics: Analytics,
) : SimpleSettingsViewModel(application, preferences) {

    init {
        // The warning is added before the control items so that it precedes them in the list,
        // after any items already placed there by the base class.
        getItems().addAll(buildEmergencyItems())
        getItems().addAll(buildControlItems())
    }

    private fun hasSecondDisplay() = internalDisplayManager.hasSecondaryDisplay()

    /**
     * This is true only when a secondary display exists and its mode is not DISABLE. With a
     * secondary display set to DISABLE it is false, so the virtual gamepad stays visible and its
     * layout entry stays enabled.
     */
    private fun isExternalDisplayActive() =
        hasSecondDisplay() && preferences.externalDisplayMode != ExternalDisplayMode.DISABLE

    private fun sendToggleGamepadToMouse() {
        rendererService.sendToggleGamepadToMouse()
    }

    private fun updateControlsGamePadCompatibility(item: SettingsItemCache) {
        // If the cached item is not a CheckBoxItem, the safe cast returns early and the item is
        // left unchanged. The other update functions follow the same pattern.
        val typedItem = (item.item as? SettingItem.CheckBoxItem) ?: return
        item.item = typedItem.copy(
            checked = preferences.controlsGamePadCompatibilityEnabled,
        )
    }

    private fun updateControlsGamePadVirtual(item: SettingsItemCache) {
        val typedItem = (item.item as? SettingItem.CheckBoxItem) ?: return
        // Unlike checked, isEnabled is not refreshed here and keeps the emergency-environment
        // value from construction. Only visibility tracks the external display on each update.
        item.item = typedItem.copy(
            checked = preferences.controlsGamePadVirtualEnabled,
            isVisible = !isExternalDisplayActive(),
        )
    }

    private fun updateControlsGamepadAsMouse(item: SettingsItemCache) {
        val typedItem = (item.item as? SettingItem.CheckBoxItem) ?: return
        item.item = typedItem.copy(
            checked = preferences.controlsGamepadAsMouseEnabled,
        )
    }

    private fun updateControlsSpecialGestures(item: SettingsItemCache) {
        val typedItem = (item.item as? SettingItem.CheckBoxItem) ?: return
        // The checkbox mirrors a "disabled" flag, so a ticked box means special gestures are
        // turned off.
        item.item = typedItem.copy(
            checked = preferences.controlsSpecialGesturesDisabled,
        )
    }

    private fun updateVirtualControllerLayout(item: SettingsItemCache) {
        val typedItem = (item.item as? SettingItem.NavigationItem) ?: return
        // The stored preference key is mapped to a layout, and that layout's title string becomes
        // the item's displayed value.
        val layout = VirtualGamepadLayout.fromKey(
            preferences.virtualGamepadLayout
        )
        // Only value and isEnabled are refreshed. The isVisible value set at build time from the
        // emergency check is kept.
        item.item = typedItem.copy(
            value = getString(layout.titleRes),
            isEnabled = !isExternalDisplayActive(),
        )
    }

    /**
     * Built once from init. Platform checks and flags not set in the update functions keep
     * their values from construction.
     */
    private fun buildControlItems(): List<SettingsItemCache> = buildList {
        // The section header is constructed with only the item, with no key or update function
        // given here.
        add(
            SettingsItemCache(
                SettingItem.SectionItem(
                    title = getString(R.string.settings_controls_title),
                )
            )
        )

        if (isMobile()) {
            // Mobile devices get both the virtual gamepad toggle and its layout entry. On other
            // devices neither exists, and their update functions are never referenced.
            add(
                SettingsItemCache(
                    item = SettingItem.CheckBoxItem(
                        title = getString(R.string.settings_gamepad_virtual_title),
                        description = getString(R.string.settings_gamepad_virtual_description),
                        isVisible = !isExternalDisplayActive(),
                        isEnabled = !rendererService.isRunningInEmergencyEnvironment(),
                        // checked will be changed via loadCache
                        action = {
                            analytics.log(
                                Analytics.SettingsControllers.VirtualController(
                                    it
                                )
                            )
                            preferences.controlsGamePadVirtualEnabled = it
                        },
                    ),
                    key = listOf(PreferencesService.Keys.CONTROLS_GAME_PAD_VIRTUAL),
                    update = ::updateControlsGamePadVirtual,
                )
            )
            // The analytics event is handed to the item as analyticsAction rather than logged
            // here. Tapping the item leads to the VIRTUAL_CONTROLLER_LAYOUT screen.
            add(
                SettingsItemCache(
                    item = SettingItem.NavigationItem(
                        title = getString(R.string.settings_gamepad_virtual_layout_title),
                        description = getString(R.string.settings_gamepad_virtual_layout_description),
                        isEnabled = !isExternalDisplayActive(),
                        isVisible = !rendererService.isRunningInEmergencyEnvironment(),
                        settingsScreen = NavigationTarget.VIRTUAL_CONTROLLER_LAYOUT,
                        analyticsAction = Analytics.SettingsControllers.VirtualControllerLayout(),
                    ),
                    key = listOf(PreferencesService.Keys.VIRTUAL_GAMEPAD_LAYOUT),
                    update = ::updateVirtualControllerLayout,
                )
            )
        }

        // This item is added on every device. Its action both stores the new value and sends it to
        // the renderer service.
        add(
            SettingsItemCache(
                item = SettingItem.CheckBoxItem(
                    title = getString(R.string.settings_gamepad_compatibility_title),
                    description = getString(R.string.settings_gamepad_compatibility_description),
                    isEnabled = !rendererService.isRunningInEmergencyEnvironment(),
                    // checked will be changed via loadCache
                    action = {
                        analytics.log(Analytics.SettingsControllers.ExtendedGamepadCompatibility(it))
                        preferences.controlsGamePadCompatibilityEnabled = it
                        rendererService.sendGamepadCompatibilityMode(it)
                    },
                ),
                key = listOf(PreferencesService.Keys.CONTROLS_GAME_PAD_COMPATIBILITY),
                update = ::updateControlsGamePadCompatibility,
            )
        )

        // Visibility comes from isTouchMode at build time, and updateControlsSpecialGestures does
        // not refresh it.
        if (hasTouchscreen()) {
            add(
                SettingsItemCache(
                    item = SettingItem.CheckBoxItem(
                        title = getString(R.string.settings_special_gestures_title),
                        description = getString(R.string.settings_special_gestures_description),
                        // checked will be changed via loadCache
                        isVisible = preferences.isTouchMode(),
                        action = {
                            analytics.log(Analytics.SettingsControllers.SpecialGesturesDisabled(it))
                            preferences.controlsSpecialGesturesDisabled = it
                        },
                    ),
                    key = listOf(PreferencesService.Keys.CONTROLS_SPECIAL_GESTURES),
                    update = ::updateControlsSpecialGestures,
                )
            )
        }

        // On TV the item is shown only if the client was running and a gamepad was connected when
        // the list was built. That visibility is not recomputed later.
        if (isTv()) {
            add(
                SettingsItemCache(
                    item = SettingItem.CheckBoxItem(
                        title = getString(R.string.settings_gamepad_as_mouse_title),
                        description = getString(R.string.settings_gamepad_as_mouse_description),
                        isVisible = rendererService.isClientRunning() && GamepadDetector.isGamepadConnected(),
                        tipsResId = R.drawable.ic_hint_button_b,
                        // checked will be changed via loadCache
                        action = {
                            analytics.log(Analytics.SettingsControllers.GamepadAsMouse(it))
                            sendToggleGamepadToMouse()
                        },
                    ),
                    key = listOf(PreferencesService.Keys.CONTROLS_GAMEPAD_AS_MOUSE),
                    update = ::updateControlsGamepadAsMouse,
                )
            )
        }
    }

    /**
     * The result is an empty list outside the emergency environment, or a single warning item
     * inside it.
     */
    private fun buildEmergencyItems(): List<SettingsItemCache> = buildList {
        if (rendererService.isRunningInEmergencyEnvironment()) {
            add(SettingsItemCache(SettingItem.WarningItem(title = getString(R.string.settings_gamepad_warning_title))))
        }
    }
}
