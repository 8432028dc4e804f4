package ui.item

import androidx.annotation.StringRes
import res.R

/**
 * The virtual gamepad layouts; key is the asset name the layout preference stores.
 */
enum class VirtualGamepadLayout(val key: String, @StringRes val titleRes: Int) {
    CLASSIC("gamepad_classic", R.string.settings_virtual_gamepad_layout_classic);

    companion object {
        /**
         * An unknown key gives the classic layout, the preference's default.
         */
        fun fromKey(key: String): VirtualGamepadLayout = values().firstOrNull { it.key == key } ?: CLASSIC
    }
}
