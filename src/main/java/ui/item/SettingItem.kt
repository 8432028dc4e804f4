/*
 * Models the rows of a settings screen as a sealed hierarchy of immutable data classes, each
 * fixing an ItemType that a list can switch on to choose a row layout. The base class holds the
 * shared title, description and visibility and derives a search key from the title. Interactive
 * rows carry a callback for the user's input, and a changed row is made as a new instance rather
 * than by mutation.
 */
package ui.item

import com.sylemex.shadow.core.api.service.analytics.Analytics
import java.util.Locale

/**
 * Subclasses override these properties and pass the same values up, so the base getters resolve to
 * the overriding values.
 */
sealed class SettingItem(
    open val title: String,
    open val description: String,
    open val isVisible: Boolean = true
) {
    abstract val type: ItemType

    /**
     * Recomputed on each read with the device's default locale, so "  Dark Mode " becomes "dark
     * mode"; results for letters such as "I" depend on that locale.
     */
    val searchKey: String
        get() = title.lowercase(Locale.getDefault()).trim()

    /**
     * Ten kinds; NavigationItem reports GROUP, so no separate navigation constant exists.
     */
    enum class ItemType {
        SECTION,
        ACTION,
        CHECKBOX,
        SLIDER,
        RADIOBUTTON,
        TEXT_INPUT,
        TEXT,
        GROUP,
        WARNING,
        CENTERED_LABEL,
    }

    /**
     * A section never has a description, since it always passes an empty one up.
     */
    data class SectionItem(
        override val title: String = "",
        override val isVisible: Boolean = true,
        val isExperimental: Boolean = false,
        val showDivider: Boolean = false
    ) : SettingItem(title, "", isVisible) {
        override val type: ItemType
            get() = ItemType.SECTION
    }

    data class CenteredLabelItem(
        override val title: String,
        override val description: String = "",
        val value: String = ""
    ) : SettingItem(title, description) {
        override val type: ItemType
            get() = ItemType.CENTERED_LABEL
    }

    /**
     * Fixes an empty title and description and isVisible false; subclasses only supply type.
     */
    abstract class AbstractItem : SettingItem("", "", false) {
        abstract override val type: ItemType
    }

    /**
     * As a data class, equals also compares the action lambda, which Kotlin compares by reference,
     * so two rows with equal fields but different lambdas are unequal.
     */
    data class CheckBoxItem(
        override val title: String,
        override val description: String,
        override val isVisible: Boolean = true,
        val isEnabled: Boolean = true,
        val checked: Boolean = false,
        val tipsResId: Int? = null,
        val action: (Boolean) -> Unit
    ) : SettingItem(title, description, isVisible) {
        override val type: ItemType
            get() = ItemType.CHECKBOX
    }

    data class ActionItem(
        override val title: String,
        override val description: String = "",
        val action: () -> Unit,
        val actionType: ActionType = ActionType.REGULAR
    ) : SettingItem(title, description) {
        override val type: ItemType
            get() = ItemType.ACTION
    }

    data class TextInputItem(
        override val title: String,
        override val description: String,
        val value: String,
        val action: (String) -> Unit
    ) : SettingItem(title, description) {
        override val type: ItemType
            get() = ItemType.TEXT_INPUT
    }

    /**
     * A plain text row; the list adapters have a holder for it but bind none.
     */
    data class TextItem(
        override val title: String,
        override val description: String = ""
    ) : SettingItem(title, description) {
        override val type: ItemType
            get() = ItemType.TEXT
    }

    /**
     * The defaults give a 0 to 100 range in steps of 1, starting at 50; the constructor stores
     * value, min, max and step exactly as passed.
     */
    data class SliderItem(
        override val title: String,
        override val description: String,
        val value: Int = 50,
        val min: Int = 0,
        val max: Int = 100,
        val step: Int = 1,
        val unit: String,
        val action: (Int) -> Unit
    ) : SettingItem(title, description) {
        override val type: ItemType
            get() = ItemType.SLIDER
    }

    /**
     * The action takes no argument, unlike the checkbox's action, which receives the new checked
     * state.
     */
    data class RadioButtonItem(
        override val title: String,
        override val description: String = "",
        val checked: Boolean = false,
        val action: () -> Unit
    ) : SettingItem(title, description) {
        override val type: ItemType
            get() = ItemType.RADIOBUTTON
    }

    data class WarningItem(
        override val title: String,
        override val description: String = "",
        val value: String = ""
    ) : SettingItem(title, description) {
        override val type: ItemType
            get() = ItemType.WARNING
    }

    /**
     * Carries a NavigationTarget and an analytics action instead of a callback, and maps to the
     * GROUP type.
     */
    data class NavigationItem(
        override val title: String,
        override val description: String,
        val value: String = "",
        val settingsScreen: NavigationTarget,
        override val isVisible: Boolean = true,
        val isEnabled: Boolean = true,
        val analyticsAction: Analytics.Action
    ) : SettingItem(title, description, isVisible) {
        override val type: ItemType
            get() = ItemType.GROUP
    }
}
