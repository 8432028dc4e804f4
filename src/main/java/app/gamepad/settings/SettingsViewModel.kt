package app.gamepad.settings

import android.app.Application
import app.util.isTouchMode
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.settings.viewmodel.SimpleSettingsViewModel
import com.sylemex.shadow.settings.viewmodel.SimpleSettingsViewModel.SettingsItemCache
import input.GamepadSupport
import resources.R
import ui.item.NavigationTarget
import ui.item.SettingItem
import ui.item.VirtualGamepadLayoutItems

/**
 * Builds the controls settings list. Which items exist depends on TV, touchscreen and the
 * emergency environment.
 */
class SettingsViewModel(
    application: Application,
    private val preferences: PreferencesService,
    private val internalDisplayManager: InternalDisplayManager,
    private val rendererService: RendererService,
    private val analytics: Analytics,
) : SimpleSettingsViewModel(application, preferences) {

    /**
     * The emergency warning is added first, so it comes before the control items.
     */
    init {
        items.addAll(buildEmergencyItems())
        items.addAll(buildControlItems())
    }

    private fun hasSecondDisplay() = internalDisplayManager.hasSecondaryDisplay()

    /**
     * The external display counts as active only if a secondary display exists and its mode is not
     * DISABLE. Without a second display the mode preference does not matter.
     */
    private fun isExternalDisplayActive() =
        hasSecondDisplay() && preferences.getExternalDisplayMode() != ExternalDisplayMode.DISABLE

    private fun sendToggleGamepadToMouse() {
        rendererService.sendToggleGamepadToMouse()
    }

    private fun updateControlsGamePadCompatibility(item: SettingsItemCache) {
        // Any item that is not a CheckBoxItem is left unchanged.
        val typedItem = (item.item as? SettingItem.CheckBoxItem) ?: return
        item.item = typedItem.copy(
            checked = preferences.getControlsGamePadCompatibilityEnabled(),
        )
    }

    /**
     * Visibility is worked out again here, not only when the item is built.
     */
    private fun updateControlsGamePadVirtual(item: SettingsItemCache) {
        val typedItem = (item.item as? SettingItem.CheckBoxItem) ?: return
        item.item = typedItem.copy(
            checked = preferences.getControlsGamePadVirtualEnabled(),
            visible = !isExternalDisplayActive(),
        )
    }

    private fun updateControlsGamepadAsMouse(item: SettingsItemCache) {
        val typedItem = (item.item as? SettingItem.CheckBoxItem) ?: return
        item.item = typedItem.copy(
            checked = preferences.getControlsGamepadAsMouseEnabled(),
        )
    }

    /**
     * The checkbox shows the "disabled" preference as is, so checked means special gestures are
     * disabled.
     */
    private fun updateControlsSpecialGestures(item: SettingsItemCache) {
        val typedItem = (item.item as? SettingItem.CheckBoxItem) ?: return
        item.item = typedItem.copy(
            checked = preferences.getControlsSpecialGesturesDisabled(),
        )
    }

    /**
     * The stored layout preference picks the entry whose title is shown as the value. Enabled
     * follows the external display state.
     */
    private fun updateVirtualControllerLayout(item: SettingsItemCache) {
        val typedItem = (item.item as? SettingItem.NavigationItem) ?: return
        val layout = VirtualGamepadLayoutItems.find(
            preferences.getVirtualGamepadLayout()
        )
        item.item = typedItem.copy(
            value = layout.titleRes.getString(),
            enabled = !isExternalDisplayActive(),
        )
    }

    /**
     * Built once from init. Platform checks and flags not set in the onLoadCache functions keep
     * their values from construction.
     */
    private fun buildControlItems(): List<SettingsItemCache> = buildList {
        add(
            SettingsItemCache(
                SettingItem.SectionItem(
                    title = R.string.settings_controls_title.getString(),
                )
            )
        )

        // The virtual gamepad and its layout are offered only on devices that are not TV.
        if (isNotTv) {
            add(
                SettingsItemCache(
                    item = SettingItem.CheckBoxItem(
                        title = R.string.settings_gamepad_virtual_title.getString(),
                        description = R.string.settings_gamepad_virtual_description.getString(),
                        visible = !isExternalDisplayActive(),
                        enabled = !rendererService.isRunningInEmergencyEnvironment(),
                        // checked will be changed via loadCache
                        onCheckedChanged = {
                            analytics.log(
                                Analytics.SettingsControllers.VirtualController(
                                    it
                                )
                            )
                            preferences.setControlsGamePadVirtualEnabled(it)
                        },
                    ),
                    observedPerferencesKeys = listOf(PreferencesService.Keys.CONTROLS_GAME_PAD_VIRTUAL),
                    onLoadCache = this::updateControlsGamePadVirtual,
                )
            )
            // While an external display is active this item is disabled but still shown. In the
            // emergency environment it is hidden.
            add(
                SettingsItemCache(
                    item = SettingItem.NavigationItem(
                        title = R.string.settings_gamepad_virtual_layout_title.getString(),
                        description = R.string.settings_gamepad_virtual_layout_description.getString(),
                        enabled = !isExternalDisplayActive(),
                        visible = !rendererService.isRunningInEmergencyEnvironment(),
                        destinationKey = NavigationTarget.VIRTUAL_CONTROLLER_LAYOUT,
                        analyticsEvent = Analytics.SettingsControllers.VirtualControllerLayout(),
                    ),
                    observedPerferencesKeys = listOf(PreferencesService.Keys.VIRTUAL_GAMEPAD_LAYOUT),
                    onLoadCache = this::updateVirtualControllerLayout,
                )
            )
        }

        // Shown on every device type. Toggling stores the preference and also sends the mode to
        // the renderer.
        add(
            SettingsItemCache(
                item = SettingItem.CheckBoxItem(
                    title = R.string.settings_gamepad_compatibility_title.getString(),
                    description = R.string.settings_gamepad_compatibility_description.getString(),
                    enabled = !rendererService.isRunningInEmergencyEnvironment(),
                    // checked will be changed via loadCache
                    onCheckedChanged = {
                        analytics.log(Analytics.SettingsControllers.ExtendedGamepadCompatibility(it))
                        preferences.setControlsGamePadCompatibilityEnabled(it)
                        rendererService.sendGamepadCompatibilityMode(it)
                    },
                ),
                observedPerferencesKeys = listOf(PreferencesService.Keys.CONTROLS_GAME_PAD_COMPATIBILITY),
                onLoadCache = this::updateControlsGamePadCompatibility,
            )
        )

        // Only on touchscreens. Visibility comes from isTouchMode when the item is built, and
        // updateControlsSpecialGestures does not change it.
        if (hasTouchscreen) {
            add(
                SettingsItemCache(
                    item = SettingItem.CheckBoxItem(
                        title = R.string.settings_special_gestures_title.getString(),
                        description = R.string.settings_special_gestures_description.getString(),
                        // checked will be changed via loadCache
                        visible = isTouchMode(preferences),
                        onCheckedChanged = {
                            analytics.log(Analytics.SettingsControllers.SpecialGesturesDisabled(it))
                            preferences.setControlsSpecialGesturesDisabled(it)
                        },
                    ),
                    observedPerferencesKeys = listOf(PreferencesService.Keys.CONTROLS_SPECIAL_GESTURES),
                    onLoadCache = this::updateControlsSpecialGestures,
                )
            )
        }

        // TV only. It is visible when the client is running and gamepad support is enabled,
        // checked once at build time. The handler only sends a toggle to the renderer and writes
        // no preference here. Checked is read back from the preference in
        // updateControlsGamepadAsMouse.
        if (isTv) {
            add(
                SettingsItemCache(
                    item = SettingItem.CheckBoxItem(
                        title = R.string.settings_gamepad_as_mouse_title.getString(),
                        description = R.string.settings_gamepad_as_mouse_description.getString(),
                        visible = rendererService.isClientRunning() && GamepadSupport.isEnabled(),
                        hintId = R.drawable.ic_hint_button_b,
                        // checked will be changed via loadCache
                        onCheckedChanged = {
                            analytics.log(Analytics.SettingsControllers.GamepadAsMouse(it))
                            sendToggleGamepadToMouse()
                        },
                    ),
                    observedPerferencesKeys = listOf(PreferencesService.Keys.CONTROLS_GAMEPAD_AS_MOUSE),
                    onLoadCache = this::updateControlsGamepadAsMouse,
                )
            )
        }
    }

    private fun buildEmergencyItems(): List<SettingsItemCache> = buildList {
        // Outside the emergency environment this returns an empty list.
        if (rendererService.isRunningInEmergencyEnvironment()) {
            add(SettingsItemCache(SettingItem.WarningItem(title = R.string.settings_gamepad_warning_title.getString())))
        }
    }
}
