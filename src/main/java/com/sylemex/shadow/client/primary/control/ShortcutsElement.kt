/*
 * Holds one shortcut menu entry: an id plus title, icon and key-image resource references.
 */
package com.sylemex.shadow.client.primary.control

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ShortcutsElement(val id: Int, @StringRes val title: Int, @DrawableRes val icon: Int, @DrawableRes val shortcutKeys: Int)
