package app.gesture

import android.graphics.Point
import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent

class TrackpadGestureHandler(
        private val onTrackpadEvent: (TrackpadEvent) -> Unit,
) {
    private var lastPoint: PointF? = null
    private var active = false
    private var startTime: Long = 0L

    private val gestureDetector = GestureDetector(null,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                    /**
                     * DoubleTapEvent is called for both tap (DOWN followed by UP) and swipe (MOVE)
                     * variants. An UP or a multi-finger event ends the gesture, anything else is
                     * handled as drag motion.
                     */
                    if (e.action == MotionEvent.ACTION_UP || e.pointerCount > 1) {
                        // A gesture ending within 200 ms of the drag start counts as a double tap.
                        // A longer one ends the drag with Release.
                        val dragging = System.currentTimeMillis() - startTime < 200L
                        if (dragging) {
                            onTrackpadEvent(TrackpadEvent.DoubleTap)
                        } else {
                            onTrackpadEvent(TrackpadEvent.Release)
                        }
                        resetState()
                        return true
                    }
                    handleMotion(e)
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    // Long press is ignored while a drag is in progress.
                    if (active) {
                        return
                    }
                    onTrackpadEvent(TrackpadEvent.LongPress)
                }

                override fun onScroll(e1: MotionEvent?,
                                      e2: MotionEvent,
                                      distanceX: Float,
                                      distanceY: Float
                ): Boolean {
                    // The detector's distances are previous minus current, so negating gives
                    // finger direction. Two-finger scrolls keep x as given.
                    if (e2.pointerCount > 1) {
                        onTrackpadEvent(TrackpadEvent.OnScroll(distanceX.toInt(), -distanceY.toInt()))
                        return true
                    }

                    onTrackpadEvent(TrackpadEvent.OnMove(-distanceX.toInt(), -distanceY.toInt()))
                    return true
                }

                override fun onSingleTapConfirmed(motion: MotionEvent): Boolean {
                    onTrackpadEvent(TrackpadEvent.SingleTap)
                    return true
                }
            })

    /**
     * A second finger ends the drag at once.
     */
    private fun handleMotion(e: MotionEvent) {
        if (e.pointerCount > 1) {
            onTrackpadEvent(TrackpadEvent.Release)
            resetState()
            return
        }

        if (!active && (e.action == MotionEvent.ACTION_MOVE || e.action == MotionEvent.ACTION_DOWN)) {
            active = true
            startTime = System.currentTimeMillis()

            onTrackpadEvent(TrackpadEvent.DragStart)
        }
        val newPoint = PointF(
            e.x,
            e.y
        )
        // The first event after a reset has no previous point, so it reports (0, 0). For example,
        // last (10, 20) and new (13, 18) give (3, -2).
        val delta = lastPoint?.let {
            Point(
                -(it.x - newPoint.x).toInt(),
                -(it.y - newPoint.y).toInt()
            )
        }
            ?: Point(0, 0)

        onTrackpadEvent(TrackpadEvent.OnDrag(delta.x, delta.y))
        lastPoint = newPoint
    }

    /**
     * Clearing lastPoint keeps the next drag from jumping relative to the old position.
     */
    private fun resetState() {
        lastPoint = null
        startTime = 0L
        active = false
    }

    /**
     * Handle [MotionEvent].
     *
     * @return Whether event was consumed.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (gestureDetector.onTouchEvent(event)) {
            return true
        }
        // Events the detector does not consume still feed an active drag until it ends.
        if (active) {
            handleMotion(event)
            return true
        }
        return false
    }
}
