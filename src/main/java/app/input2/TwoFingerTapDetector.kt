/*
 * Detects a quick two-finger tap from touch or stylus input and reports it through TapCallback. A
 * POINTER_DOWN records its time. A later DOWN, UP or POINTER_UP seen with exactly two pointers
 * within 100 ms of that time fires the callback and returns true.
 */
package app.input2

import android.view.KeyEvent
import android.view.MotionEvent
import com.sylemex.shadow.client.renderer.DisplayMode

class TwoFingerTapDetector(private val callback: TapCallback) {

    private var pointerDownTime = 0L

    interface TapCallback {
        fun onTwoFingerTap()
    }

    private fun isTwoFingerTap(event: MotionEvent): Boolean {
        when (event.action and event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                pointerDownTime = event.eventTime
                return false
            }
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                // Check only two fingers on the screen
                if (event.pointerCount != 2) {
                    return false
                }

                // Example: second finger down at 1000 and first finger lifted at 1080 gives 80,
                // which is a tap. Lifting at 1150 gives 150, which is not.
                val timeDiff = event.eventTime - pointerDownTime
                if (timeDiff <= 100 /* ms */) {
                    callback.onTwoFingerTap()
                    return true
                }

                return false
            }
            else -> {
                return false
            }
        }
    }

    fun onKeyEvent(event: KeyEvent, displayMode: DisplayMode) = false

    fun onMotionEvent(event: MotionEvent, displayMode: DisplayMode): Boolean {
        if (displayMode == DisplayMode.REMOTE_SCREEN) {
            return false
        }

        val toolType = event.getToolType(event.actionIndex)
        return when (toolType) {
            MotionEvent.TOOL_TYPE_FINGER,
            MotionEvent.TOOL_TYPE_STYLUS -> isTwoFingerTap(event)
            else -> false
        }
    }
}
