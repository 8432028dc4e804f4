/*
 * Matrix helpers that read values, invert, and map Point, PointF or MotionEvent positions through
 * the transform.
 */
package app.util

import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.view.MotionEvent

fun Matrix.getScaleX(): Float = getMatrixValues()[Matrix.MSCALE_X]
fun Matrix.getScaleY(): Float = getMatrixValues()[Matrix.MSCALE_Y]

/**
 * Copies all nine values per call, so each scale getter allocates an array.
 */
fun Matrix.getMatrixValues(): FloatArray {
    val values = FloatArray(9)
    getValues(values)
    return values
}

fun Matrix.invertMatrix(): Matrix {
    val matrix = Matrix()
    // The result is ignored, so a non-invertible matrix yields a new identity matrix.
    invert(matrix)
    return matrix
}

/**
 * 变换坐标点
 */
fun Matrix.mapPoint(position: Point): Point {
    val floatArray = floatArrayOf(
        position.x.toFloat(),
        position.y.toFloat()
    )
    val resultArray = floatArrayOf(0.0f, 0.0f)
    mapPoints(resultArray, floatArray)
    // toInt truncates toward zero, e.g. 3.7 becomes 3 and -3.7 becomes -3.
    return Point(resultArray[0].toInt(), resultArray[1].toInt())
}

fun Matrix.mapPointF(position: PointF): PointF {
    val floatArray = floatArrayOf(position.x, position.y)
    val resultArray = floatArrayOf(0.0f, 0.0f)
    mapPoints(resultArray, floatArray)
    return PointF(resultArray[0], resultArray[1])
}

fun Matrix.mapMotionEventToPoint(motionEvent: MotionEvent): Point {
    return mapPoint(Point(motionEvent.x.toInt(), motionEvent.y.toInt()))
}
