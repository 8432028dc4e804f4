/*
 * Supplies the general settings screen with a clipboard section holding a sync checkbox and a
 * mouse section holding a speed slider. Each entry is a SettingsItemCache that pairs the shown
 * item with its preference key and an update function that rebuilds the item from the stored
 * value. User actions log an analytics event, apply the change and write the preference. The
 * entries are appended to the base class list during construction.
 */
package app.settings.general

import android.app.Application
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import ui.item.SettingItem.CheckBoxItem
import ui.item.SettingItem.SectionItem
import ui.item.SettingItem.SliderItem
import kotlin.math.round
import kotlin.math.roundToInt
import res.R
import app.settings.SettingsViewModel as SimpleSettingsViewModel
import app.settings.SettingsViewModel.SettingsItemCache

class GeneralSettingsViewModel(
    application: Application,
    private val preferences: PreferencesService,
    private val rendererService: RendererService,
    private val analytics: Analytics
) : SimpleSettingsViewModel(application, preferences) {

    /**
     * Logs first, then pushes the new state to the renderer and stores it, so the running renderer
     * and the saved preference agree.
     */
    private fun setClipboardSyncEnabled(checked: Boolean) {
        analytics.log(Analytics.SettingsGeneral.ClipboardSync(checked))
        rendererService.enableClipboardSync(checked)
        preferences.clipboardSyncEnabled = checked
    }

    // The slider shows a percentage; the preference stores a ratio.
    private fun setMouseSpeed(value: Int) {
        analytics.log(Analytics.SettingsGeneral.MouseSpeed(value))
        // A slider value of 150 is stored as 1.5f.
        preferences.mouseSpeedRatio = value / 100.0f
    }

    private fun updateClipboardSyncEnabled(cacheItem: SettingsItemCache) {
        // An item of another type is left unchanged.
        val item = cacheItem.item as? CheckBoxItem ?: return
        cacheItem.item = item.copy(checked = preferences.clipboardSyncEnabled)
    }

    private fun updateMouseSpeed(cacheItem: SettingsItemCache) {
        val item = cacheItem.item as? SliderItem ?: return
        // Turns the stored ratio back into a percentage, so 1.5f gives 150. Rounding stops a float
        // product just under a whole number from dropping a step when converted to Int.
        val speed = round(preferences.mouseSpeedRatio * 100)
        cacheItem.item = item.copy(value = speed.toInt())
    }

    private fun buildClipboardItems() = buildList {
        add(SettingsItemCache(SectionItem(getString(R.string.clipboardSectionTitle))))
        add(
            SettingsItemCache(
                item = CheckBoxItem(
                    title = getString(R.string.clipboardSyncTitle),
                    description = getString(R.string.clipboardSyncDescription),
                    action = ::setClipboardSyncEnabled
                ),
                key = listOf(PreferencesService.Keys.CLIPBOARD_SYNC_ENABLED),
                update = ::updateClipboardSyncEnabled,
            )
        )
    }

    /**
     * The slider runs from 100% to 500% in 10% steps, so stored ratios run from 1.0 to 5.0.
     */
    private fun buildMouseItems() = buildList {
        add(SettingsItemCache(SectionItem(getString(R.string.mouseSectionTitle))))
        add(
            SettingsItemCache(
                item = SliderItem(
                    title = getString(R.string.mouseSpeedTitle),
                    description = getString(R.string.mouseSpeedDescription),
                    min = 100.0.roundToInt(),
                    max = 500.0.roundToInt(),
                    step = 10.0.roundToInt(),
                    unit = "%",
                    action = ::setMouseSpeed
                ),
                key = listOf(PreferencesService.Keys.MOUSE_SPEED_RATIO),
                update = ::updateMouseSpeed,
            )
        )
    }

    /**
     * Clipboard entries are appended before mouse entries, so they come first in the list.
     */
    init {
        getItems() += buildClipboardItems()
        getItems() += buildMouseItems()
    }
}
