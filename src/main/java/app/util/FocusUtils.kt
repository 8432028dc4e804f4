/*
 * Focuses an EditText by faking a tap: after 200 ms on the main looper, a down and then an up
 * event are dispatched to the view.
 */
package app.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText

/**
 * 获得焦点
 */
fun EditText.requestFocusWithKeyboard() {
    Handler(Looper.getMainLooper()).postDelayed({
        simulateTouchTap()
    }, 200)
}

private fun EditText.simulateTouchTap() {
    // Both events sit at (width, height), the view's bottom-right corner, and each is recycled
    // once dispatched.
    val downEvent = MotionEvent.obtain(
        SystemClock.uptimeMillis(),
        SystemClock.uptimeMillis(),
        MotionEvent.ACTION_DOWN,
        width.toFloat(), height.toFloat(),
        0
    )
    dispatchTouchEvent(downEvent)
    downEvent.recycle()

    val upEvent = MotionEvent.obtain(
        SystemClock.uptimeMillis(),
        SystemClock.uptimeMillis(),
        MotionEvent.ACTION_UP,
        width.toFloat(), height.toFloat(),
        0
    )
    dispatchTouchEvent(upEvent)
    upEvent.recycle()
}
