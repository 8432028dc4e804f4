/*
 * Maps the event's truncated position through a matrix into a Point.
 */
package app.util

import android.graphics.Matrix
import android.graphics.Point
import android.view.MotionEvent

fun MotionEvent.mapEventToPoint(matrix: Matrix): Point {
    return matrix.mapMotionEventToPoint(this)
}
