/*
 * Decides whether a direct touch on the screen goes to the gesture handler, which also receives
 * the double-tap switch and view matrix that callers pass in here. onTouchEvent returns false,
 * leaving the event to other handlers, in trackpad mode, with the virtual gamepad on, in
 * REMOTE_SCREEN mode, or for anything but a finger or stylus.
 */
package app.input2

import android.graphics.Matrix
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import app.gesture.GestureHandler
import app.util.isTrackpadMode
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.api.service.preferences.PreferencesService

class TouchInputHandler(
    private val preferences: PreferencesService,
    private val touchGestureProcessor: GestureHandler,
) {

    fun setGestureEnabled(enabled: Boolean) {
        touchGestureProcessor.setDoubleTapEnabled(enabled)
    }

    fun onKeyEvent(event: KeyEvent, displayMode: DisplayMode): Boolean = false

    fun onTouchEvent(event: MotionEvent, displayMode: DisplayMode): Boolean {
        if (preferences.isTrackpadMode() || preferences.controlsGamePadVirtualEnabled) return false
        if (displayMode == DisplayMode.REMOTE_SCREEN) return false
        // The tool type is read at actionIndex, the pointer this event is about, so each finger's
        // down or up is judged by that finger.
        return when (event.getToolType(event.actionIndex)) {
            MotionEvent.TOOL_TYPE_FINGER,
            MotionEvent.TOOL_TYPE_STYLUS -> {
                // Touchpad-sourced events are the only ones TouchpadInputHandler accepts, so they
                // are declined here.
                if (event.source and InputDevice.SOURCE_TOUCHPAD == InputDevice.SOURCE_TOUCHPAD) {
                    // ignore touchpad events
                    return false
                }
                touchGestureProcessor.handleTouch(event)
            }
            else -> false
        }
    }

    fun updateMatrix(matrix: Matrix) {
        touchGestureProcessor.setMatrix(matrix)
    }
}
