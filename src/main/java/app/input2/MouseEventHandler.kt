/*
 * Turns mouse key and motion events into MouseEvent values and hands each one to the onMouseEvent
 * callback. The three injected mappers convert button and touch-style actions, motion and wheel
 * actions; all of them receive the current mouseMode, and the button and motion mappers also get
 * the current transform. Key events for BACK and FORWARD become X1 and X2 button presses. Both
 * entry points return false in REMOTE_SCREEN mode and for events that are not from a mouse,
 * leaving those events unconsumed.
 */
package app.input2

import android.graphics.Matrix
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import app.gesture.ButtonEventMapper
import app.gesture.MouseEvent
import app.gesture.MouseMotionMapper
import app.gesture.WheelMapper
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.ShadowClientMouseButton
import com.sylemex.shadow.core.ShadowClientMouseMode
import timber.log.Timber

class MouseEventHandler(
        private val motionProcessor: MouseMotionMapper,
        private val wheelProcessor: WheelMapper,
        private val buttonProcessor: ButtonEventMapper,
        private val onMouseEvent: (MouseEvent) -> Unit
) {

    /**
     * Read on every dispatch, so a change applies from the next event on.
     */
    var mouseMode: ShadowClientMouseMode = ShadowClientMouseMode.ABSOLUTE

    private var transform = Matrix()

    /**
     * Stores the given Matrix instance itself, so changes the caller later makes to it are seen by
     * the next dispatch.
     */
    fun setTransform(matrix: Matrix) {
        transform = matrix
    }

    private fun dispatchMultiTouch(event: MotionEvent) {
        buttonProcessor
                .buildEvents(event, mouseMode, transform)
                .forEach(onMouseEvent)
    }

    private fun dispatchMotion(event: MotionEvent) {
        onMouseEvent(motionProcessor.mapMotion(event, mouseMode, transform))
    }

    private fun dispatchWheel(event: MotionEvent) {
        onMouseEvent(wheelProcessor.toWheelEvent(event, mouseMode))
    }

    private fun dispatchButton(button: ShadowClientMouseButton, dx: Int, dy: Int, down: Boolean) {
        onMouseEvent(MouseEvent.ButtonEvent(
                button,
                dx,
                dy,
                down,
                mouseMode
        ))
    }

    fun onKeyEvent(event: KeyEvent, displayMode: DisplayMode): Boolean {
        if (displayMode == DisplayMode.REMOTE_SCREEN) {
            return false
        }

        // Any bit in common with SOURCE_MOUSE or SOURCE_MOUSE_RELATIVE is enough here. This is a
        // looser test than the all-bits comparison that KeyboardInput uses.
        val isMouseButtonEvent = (event.source and InputDevice.SOURCE_MOUSE) != 0
                || (event.source and InputDevice.SOURCE_MOUSE_RELATIVE) != 0
        if (!isMouseButtonEvent) {
            return false
        }

        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // BACK down and up become X1 down and up. Other actions, such as ACTION_MULTIPLE,
                // return false without sending anything.
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        dispatchButton(ShadowClientMouseButton.X1, 0, 0, true)
                    }
                    KeyEvent.ACTION_UP -> {
                        dispatchButton(ShadowClientMouseButton.X1, 0, 0, false)
                    }
                    else -> {
                        return false
                    }
                }
            }
            KeyEvent.KEYCODE_FORWARD -> {
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        dispatchButton(ShadowClientMouseButton.X2, 0, 0, true)
                    }
                    KeyEvent.ACTION_UP -> {
                        dispatchButton(ShadowClientMouseButton.X2, 0, 0, false)
                    }
                    else -> {
                        return false
                    }
                }
            }
            else -> {
                return false
            }
        }

        return true
    }

    fun onMotionEvent(event: MotionEvent, displayMode: DisplayMode): Boolean {
        if (displayMode == DisplayMode.REMOTE_SCREEN) {
            return false
        }

        // Only the tool type of the pointer that triggered the action is checked, so a mouse
        // pointer counts even if the event's other pointers are fingers.
        val toolType = event.getToolType(event.actionIndex)
        if (toolType != MotionEvent.TOOL_TYPE_MOUSE) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_BUTTON_PRESS,
            MotionEvent.ACTION_BUTTON_RELEASE,
            MotionEvent.ACTION_POINTER_DOWN,
            MotionEvent.ACTION_POINTER_UP -> {
                dispatchMultiTouch(event)
            }
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP -> {
                // Plain DOWN and UP take the same path as button press and release, so both reach
                // ButtonEventMapper.buildEvents, which may produce several events.
                dispatchMultiTouch(event)
            }
            MotionEvent.ACTION_HOVER_MOVE,
            MotionEvent.ACTION_MOVE -> {
                dispatchMotion(event)
            }
            MotionEvent.ACTION_SCROLL -> {
                dispatchWheel(event)
            }
            else -> {
                // HOVER_ENTER, HOVER_EXIT and any other action land here; they are logged as
                // errors and left unconsumed.
                Timber.e("Unhandled mouse action ${event.actionMasked}")
                return false
            }
        }

        return true
    }
}
