/*
 * Turns single-pointer touch input into tap, double-tap, long-press and drag gestures with
 * Android's GestureDetector, mapping each position through the current matrix before calling the
 * callback. setDoubleTapEnabled must run before handleTouch, because it creates the detector with
 * or without double-tap and long-press handling. Touches with more than one pointer set a flag
 * that makes every listener callback return early, and the flag clears 100 ms after single-pointer
 * input resumes. The dragging flag is shared by both listeners and links the drag start sent from
 * onScroll to the drag end sent from handleTouch when the finger lifts.
 */
package app.gesture

import android.graphics.Matrix
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import app.util.mapEventToPoint
import timber.log.Timber

class GestureHandler(private val onGestureEvent: (GestureEvent) -> Unit) {
  private lateinit var gestureDetector: GestureDetector
  private var matrix: Matrix = Matrix()
  private var dragging = false
  private var ignoreGestures = false
  /**
   * Created on first use, so the no-argument Handler binds to the looper of the thread that first
   * calls handleTouch.
   */
  private val resetHandler by lazy { Handler() }
  private val resetIgnore = Runnable { ignoreGestures = false }

  fun handleTouch(event: MotionEvent): Boolean {
    // Make sure that we ignore this gesture if we recently had more than 1 finger

    if (event.pointerCount > 1) {
      // Multi-finger events never reach the detector; it only receives a cancel so pending
      // callbacks are dropped.
      ignoreGestures = true
      // Drops a pending reset, so the 100 ms countdown starts again only once single-finger input
      // returns.
      resetHandler.removeCallbacks(resetIgnore)
      val cancel = MotionEvent.obtain(event)
      cancel.action = MotionEvent.ACTION_CANCEL
      gestureDetector.onTouchEvent(cancel)
      cancel.recycle()

      return false
    } else {
      // Each single-pointer event schedules the flag reset to run 100 ms later on the handler's
      // thread.
      resetHandler.postDelayed(resetIgnore, 100)
    }

    val consumed = gestureDetector.onTouchEvent(event)

    // Checked after the detector has seen the lift, so a drag ends with a DragEnd at the lift
    // position and the flag is cleared for the next drag.
    if (event.action == MotionEvent.ACTION_UP && dragging) {
      val point = event.mapEventToPoint(matrix)

      onGestureEvent.invoke(GestureEvent.DragEnd(point.x, point.y))

      dragging = false
    }

    return consumed
  }

  fun setMatrix(matrix: Matrix) {
    this.matrix = matrix
  }

  fun setDoubleTapEnabled(doubleTapEnabled: Boolean) {
    if (doubleTapEnabled) {
      this.gestureDetector =
        GestureDetector(null, object : GestureDetector.SimpleOnGestureListener() {
          // With double-tap handling, the detector reports a single tap only after the double-tap
          // timeout passes without a second tap.
          override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            if (ignoreGestures) {
              return false
            }

            val point = event.mapEventToPoint(matrix)

            onGestureEvent.invoke(GestureEvent.SingleTap(point.x, point.y))

            return true
          }


          override fun onDoubleTap(event: MotionEvent): Boolean {
            if (ignoreGestures) {
              return false
            }

            val point = event.mapEventToPoint(matrix)

            onGestureEvent.invoke(GestureEvent.DoubleTap(point.x, point.y))

            return true
          }

          override fun onLongPress(event: MotionEvent) {
            if (ignoreGestures) {
              return
            }

            Timber.i("onLongPress $event")

            val point = event.mapEventToPoint(matrix)

            Timber.i("Right click at ${point.x}/${point.y}")

            onGestureEvent.invoke(GestureEvent.LongPress(point.x, point.y))
          }

          override fun onScroll(
            event: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
          ): Boolean {
            if (ignoreGestures) {
              return false
            }

            val point = e2.mapEventToPoint(matrix)

            // Only send drag start if, this scroll is the start
            if (!dragging && event?.action == MotionEvent.ACTION_DOWN) {
              Timber.i("Drag start at ${point.x}/${point.y}")

              onGestureEvent.invoke(GestureEvent.DragStart(point.x, point.y))

              dragging = true
            }

            // The first scroll of a drag sends both DragStart and DragMove for the same point,
            // because e2 is then a move event.
            if (e2.action == MotionEvent.ACTION_MOVE) {
              Timber.i("Drag move at ${point.x}/${point.y}")
              onGestureEvent.invoke(GestureEvent.DragMove(point.x, point.y))
            }

            return true
          }
        })
    } else {
      // Without double-tap and long-press overrides, those gestures fall back to the base listener
      // and produce no event.
      this.gestureDetector =
        GestureDetector(null, object : GestureDetector.SimpleOnGestureListener() {
          override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            if (ignoreGestures) {
              return false
            }

            val point = event.mapEventToPoint(matrix)

            onGestureEvent.invoke(GestureEvent.SingleTap(point.x, point.y))

            return true
          }

          override fun onScroll(
            event: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
          ): Boolean {
            if (ignoreGestures) {
              return false
            }

            val point = e2.mapEventToPoint(matrix)

            // Only send drag start if, this scroll is beginning
            if (!dragging && event?.action == MotionEvent.ACTION_DOWN) {
              onGestureEvent.invoke(GestureEvent.DragStart(point.x, point.y))
              dragging = true
            }

            if (e2.action == MotionEvent.ACTION_MOVE) {
              onGestureEvent.invoke(GestureEvent.DragMove(point.x, point.y))
            }

            return true
          }
        })
    }
  }
}
