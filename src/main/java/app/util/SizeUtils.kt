/*
 * Formats a Size as width, " x ", height, e.g. 1920 x 1080.
 */
package app.util

import android.util.Size

val Size.formatSize: String
    get() {
        return "$width x $height"
    }
