package app.util

import kotlin.math.roundToInt

/**
 * E.g. 59.94 gives "60 fps".
 */
fun Float.formatFrameRate(): String = "${roundToInt()} fps"

/**
 * A scaling factor as a percentage, e.g. 1.25 gives "125 %".
 */
fun Float.formatScaling(): String = "${(this * 100).roundToInt()} %"
