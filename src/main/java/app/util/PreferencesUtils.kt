/*
 * Reports whether the preference service's touch mode equals the touch or the trackpad value.
 */
package app.util

import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.TouchMode

fun PreferencesService.isTouchMode(): Boolean {
    return touchMode == TouchMode.TOUCH_MODE
}

fun PreferencesService.isTrackpadMode(): Boolean {
    return touchMode == TouchMode.TRACKPAD_MODE
}
