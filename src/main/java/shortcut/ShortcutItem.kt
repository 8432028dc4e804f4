/*
 * Describes one shortcut row: its id, a title string and two drawables.
 */
package shortcut

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ShortcutItem(val id: ShortcutId, @StringRes val title: Int, @DrawableRes val icon: Int,
                        @DrawableRes val shortcutKeys: Int) {
}
