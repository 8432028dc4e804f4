/*
 * Turns touchpad input into relative mouse events and hands each one to the onTouchpadEvent
 * callback. Presses, releases and pointer downs and ups go through ButtonEventMapper, while moves
 * and hover moves go through MouseMotionMapper, both in relative mode with an identity Matrix. An
 * orientation listener, enabled at construction, keeps the rotation used for motion mapping
 * current; stop must be called to disable it.
 */
package app.input2

import android.content.Context
import android.graphics.Matrix
import android.os.Build
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.OrientationEventListener
import app.gesture.ButtonEventMapper
import app.gesture.MouseEvent
import app.gesture.MouseMotionMapper
import app.util2.OrientationMapper
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.ShadowClientMouseMode
import timber.log.Timber

class TouchpadInputHandler(
    context: Context,
    private val motionProcessor: MouseMotionMapper,
    private val buttonProcessor: ButtonEventMapper,
    private val onTouchpadEvent: (MouseEvent) -> Unit,
) {
    /**
     * Holds the default rotation until the orientation listener first reports.
     */
    private var rotation = computeRotation()

    private inner class OrientationListener(
        context: Context,
    ) : OrientationEventListener(context) {
        override fun onOrientationChanged(degrees: Int) {
            if (degrees == ORIENTATION_UNKNOWN) {
                // Orientation can't be determined (e.g. device lying flat): fall back to the default rotation
                rotation = computeRotation()
            } else {
                rotation = OrientationMapper.toRotation(degrees)
            }
        }
    }

    private val orientationListener = OrientationListener(context)

    /**
     * Must come after orientationListener, since Kotlin runs property initializers and init blocks
     * in declaration order.
     */
    init {
        orientationListener.enable()
    }

    private fun sendPointerEvents(event: MotionEvent) {
        buttonProcessor.buildEvents(event, ShadowClientMouseMode.RELATIVE, Matrix()).forEach { onTouchpadEvent(it) }
    }

    private fun sendMotionEvent(event: MotionEvent) {
        // Devices whose sources include a gamepad get zero rotation, as does any device whose
        // manufacturer string differs from the one tested below.
        val isClassicAndroidTV = event.device.sources and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD

        // Only when both tests fail is the tracked rotation passed on; for example, the default
        // 270 becomes 270f.
        val rotationDegrees = when (isClassicAndroidTV || Build.MANUFACTURER != "samsung") {
            true -> 0f
            false -> {
                rotation.toFloat()
            }
        }

        val deltas = motionProcessor.mapMotion(event, ShadowClientMouseMode.RELATIVE, Matrix(), rotationDegrees)
        onTouchpadEvent(deltas)
    }

    /**
     * Gives 270 for the one matched manufacturer and 0 for all others; used at start and whenever
     * the orientation is unknown.
     */
    private fun computeRotation(): Int {
        return if (Build.MANUFACTURER == "samsung") 270 else 0
    }

    fun stop() {
        orientationListener.disable()
    }

    fun onKeyEvent(event: KeyEvent, displayMode: DisplayMode): Boolean {
        return false
    }

    fun onTouchEvent(event: MotionEvent, displayMode: DisplayMode): Boolean {
        if (displayMode == DisplayMode.REMOTE_SCREEN) return false
        // Events without the touchpad source bit are left for the touch and trackpad handlers,
        // which in turn skip touchpad sources.
        if (event.source and InputDevice.SOURCE_TOUCHPAD != InputDevice.SOURCE_TOUCHPAD) {
            return false
        }
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_BUTTON_PRESS,
            MotionEvent.ACTION_BUTTON_RELEASE,
            MotionEvent.ACTION_POINTER_DOWN,
            MotionEvent.ACTION_POINTER_UP -> {
                sendPointerEvents(event)
                true
            }
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_HOVER_MOVE -> {
                sendMotionEvent(event)
                true
            }
            else -> {
                // Other actions, such as ACTION_CANCEL or hover enter and exit, are logged and
                // returned unconsumed.
                Timber.e("Unhandled touchpad event: ${event.actionMasked}")
                false
            }
        }
    }
}
