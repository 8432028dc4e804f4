/*
 * Tells DiffUtil how to compare SettingItem lists. A row keeps its identity when its title,
 * description and type all match. Its contents count as unchanged when the one field that can vary
 * for its subtype is equal.
 */
package list

import androidx.recyclerview.widget.DiffUtil
import ui.item.SettingItem

public class ListItemDiffCallback : DiffUtil.ItemCallback<SettingItem>() {
    override fun areItemsTheSame(oldItem: SettingItem, newItem: SettingItem): Boolean {
        return itemsMatch(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: SettingItem, newItem: SettingItem): Boolean {
        return contentsEqual(oldItem, newItem)
    }

    /**
     * Two rows with the same title, description and type count as the same row, even if they are
     * different objects.
     */
    fun itemsMatch(oldItem: SettingItem, newItem: SettingItem): Boolean =
        oldItem.title == newItem.title &&
                oldItem.description == newItem.description &&
                oldItem.type == newItem.type

    /**
     * Contents only compare equal when both items share a listed subtype. For example, two
     * CheckBoxItems that differ only in checked return false, which triggers a rebind. A pair of
     * ActionItems always compares equal, and mixed or unlisted subtypes return false.
     */
    fun contentsEqual(oldItem: SettingItem, newItem: SettingItem): Boolean {
        return when {
            oldItem is SettingItem.SectionItem && newItem is SettingItem.SectionItem -> {
                oldItem.title == newItem.title
            }

            oldItem is SettingItem.TextInputItem && newItem is SettingItem.TextInputItem -> {
                oldItem.value == newItem.value
            }

            oldItem is SettingItem.ActionItem && newItem is SettingItem.ActionItem -> {
                true
            }

            oldItem is SettingItem.CheckBoxItem && newItem is SettingItem.CheckBoxItem -> {
                oldItem.checked == newItem.checked
            }

            oldItem is SettingItem.SliderItem && newItem is SettingItem.SliderItem -> {
                oldItem.value == newItem.value
            }

            oldItem is SettingItem.RadioButtonItem && newItem is SettingItem.RadioButtonItem -> {
                oldItem.checked == newItem.checked
            }

            oldItem is SettingItem.NavigationItem && newItem is SettingItem.NavigationItem -> {
                oldItem.value == newItem.value
            }

            else -> false
        }
    }
}
