package model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A tip: its icon and its text.
 */
data class IconLabelPair(@DrawableRes val icon: Int, @StringRes val label: Int)
