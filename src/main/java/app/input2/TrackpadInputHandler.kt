/*
 * Passes finger and stylus touches that do not come from a touchpad to TrackpadGestureHandler and
 * returns its result as whether the event was consumed.
 */
package app.input2

import android.view.InputDevice
import android.view.MotionEvent
import app.gesture.TrackpadGestureHandler
import app.util.isTouchMode
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.api.service.preferences.PreferencesService

class TrackpadInputHandler(
    private val preferences: PreferencesService,
    private val trackpadGestureProcessor: TrackpadGestureHandler,
) {
    fun onMotionEvent(event: MotionEvent, displayMode: DisplayMode): Boolean {
        // In REMOTE_CONTROL mode the touch-mode and virtual-gamepad settings do not block the
        // event; in other modes either one makes the handler decline it, and REMOTE_SCREEN is
        // always declined.
        if (displayMode != DisplayMode.REMOTE_CONTROL && (preferences.isTouchMode() || preferences.controlsGamePadVirtualEnabled)) return false
        if (displayMode == DisplayMode.REMOTE_SCREEN) return false
        return when (event.getToolType(event.actionIndex)) {
            MotionEvent.TOOL_TYPE_FINGER,
            MotionEvent.TOOL_TYPE_STYLUS -> {
                if (event.source and InputDevice.SOURCE_TOUCHPAD == InputDevice.SOURCE_TOUCHPAD) {
                    // ignore touchpad events
                    return false
                }
                trackpadGestureProcessor.onTouchEvent(event)
            }
            else -> false
        }
    }
}
