/*
 * Implements pinch zoom and two-finger panning, keeping the result in one Matrix that is pushed to
 * MatrixListener when it changes. ScaleGestureDetector drives ScaleListener, which clamps the
 * total scale to minScale..maxScale and pulls the translation back inside the zoomed bounds after
 * a zoom-out. onTouchEvent pans while the view is zoomed or a pinch is running. Both paths share
 * scale, matrix and matrixValues, and pan limits depend on viewWidth and viewHeight, which callers
 * set.
 */
package app.input2

import android.content.Context
import android.graphics.Matrix
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.sylemex.shadow.client.renderer.DisplayMode
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import kotlin.math.roundToInt
import timber.log.Timber

class ZoomInputHandler(
    context: Context,
    private val preferences: PreferencesService,
    private val zoomListener: MatrixListener,
) {
    fun onKeyEvent(event: KeyEvent, displayMode: DisplayMode): Boolean {
        return false
    }

    /**
     * With quick scale off, only a two-finger pinch changes the zoom.
     */
    private val scaleDetector = ScaleGestureDetector(context, ScaleListener()).apply { isQuickScaleEnabled = false }
    /**
     * Total zoom kept apart from the matrix so clamping works on one number; it stays within
     * minScale..maxScale.
     */
    private var scale = minScale
    private val matrix = Matrix()
    private val matrixValues = FloatArray(9)
    private var lastX = 0f
    private var lastY = 0f
    /**
     * With the default 0 sizes every pan limit is 0, so a drag pulls the translation to 0.
     */
    var viewWidth = 0
    var viewHeight = 0
    var enabled = true

    /**
     * Sends the identity matrix at construction; it must follow the matrix declaration, since
     * initializers run in order.
     */
    init {
        zoomListener.onMatrixChanged(matrix)
    }

    var dragging = false

    fun onTouchEvent(event: MotionEvent, displayMode: DisplayMode): Boolean {
        if (preferences.controlsGamePadVirtualEnabled) return false
        if (!enabled) return false
        if (event.getToolType(event.actionIndex) != MotionEvent.TOOL_TYPE_FINGER &&
            event.getToolType(event.actionIndex) != MotionEvent.TOOL_TYPE_STYLUS) {
            return false
        }
        // The detector runs first, so any scaling from this event is already in the matrix when
        // its values are read below.
        scaleDetector.onTouchEvent(event)

        matrix.getValues(matrixValues)
        // Panning runs only while zoomed on both axes or during a pinch; at 1x, downs, ups and
        // moves pass through untouched.
        if ((matrixValues[Matrix.MSCALE_X] != 1f && matrixValues[Matrix.MSCALE_Y] != 1f) || scaleDetector.isInProgress) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                    if (event.pointerCount <= 2) {
                        lastX = event.x
                        lastY = event.y
                    }
                    // Two pointers down starts a drag, whose moves onTouchEvent then consumes.
                    if (event.pointerCount == 2) {
                        Timber.i("Drag event ${event.x.toInt()} / ${event.y.toInt()}")
                        dragging = true
                    }
                }
                // ACTION_POINTER_UP still counts the lifting pointer, so dragging ends here on
                // ACTION_UP, when pointerCount is 1.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> if (event.pointerCount == 1) dragging = false
                MotionEvent.ACTION_MOVE -> if (event.pointerCount == 2) {
                    val currentTranslateX = matrixValues[Matrix.MTRANS_X]
                    val currentTranslateY = matrixValues[Matrix.MTRANS_Y]
                    val newTranslateY: Float
                    val newTranslateX: Float
                    val height = viewHeight.toFloat()
                    val width = viewWidth.toFloat()
                    // Largest pan for this zoom; for example, a 1000 px wide view at scale 2 keeps
                    // its translation within -1000..0.
                    val maxTranslateX = width * scale - width
                    val maxTranslateY = height * scale - height

                    // Movement of the first pointer since the last handled event, not its
                    // position.
                    newTranslateX = event.x - lastX
                    newTranslateY = event.y - lastY

                    val scaledHeight = (scale * height).roundToInt().toFloat()
                    val scaledWidth = (scale * width).roundToInt().toFloat()

                    var translateX: Float
                    var translateY: Float

                    // Each axis is clamped to -max..0: with maxTranslateX 1000, current -900 and
                    // delta -200, the sum -1100 is too far, so translateX becomes 900 - 1000 =
                    // -100 and the matrix lands at -1000.
                    if (scaledWidth < width) {
                        translateX = 0f
                        if (currentTranslateY + newTranslateY > 0) {
                            translateY = -currentTranslateY
                        } else if (currentTranslateY + newTranslateY < -maxTranslateY) {
                            translateY = -currentTranslateY
                            translateY -= maxTranslateY
                        } else {
                            translateY = newTranslateY
                        }
                    } else if (scaledHeight < height) {
                        translateY = 0f
                        if (currentTranslateX + newTranslateX > 0) {
                            translateX = -currentTranslateX
                        } else if (currentTranslateX + newTranslateX < -maxTranslateX) {
                            translateX = -currentTranslateX
                            translateX -= maxTranslateX
                        } else {
                            translateX = newTranslateX
                        }
                    } else {
                        // Translate to allowable positions
                        if (currentTranslateX + newTranslateX > 0) {
                            translateX = -currentTranslateX
                        } else if (currentTranslateX + newTranslateX < -maxTranslateX) {
                            translateX = -currentTranslateX
                            translateX -= maxTranslateX
                        } else {
                            translateX = newTranslateX
                        }

                        if (currentTranslateY + newTranslateY > 0) {
                            translateY = -currentTranslateY
                        } else if (currentTranslateY + newTranslateY < -maxTranslateY) {
                            translateY = -currentTranslateY
                            translateY -= maxTranslateY
                        } else {
                            translateY = newTranslateY
                        }
                    }
                    // postTranslate adds to the existing translation, which is why the clamped
                    // values above are deltas.
                    matrix.postTranslate(translateX, translateY)
                    Timber.i("Scale = ${matrixValues[Matrix.MSCALE_X]}")
                    Timber.i("Translation = ${(-currentTranslateX).toInt()} / ${(-currentTranslateY).toInt()}")
                    zoomListener.onMatrixChanged(matrix)
                    // The anchor moves on each handled move, so the next delta is measured from
                    // here.
                    lastX = event.x
                    lastY = event.y
                }
            }
        }
        // A drag also ends with the last finger's lift when the pinch has brought the zoom back to
        // 1x, where the block above is skipped.
        if (event.actionMasked == MotionEvent.ACTION_UP) dragging = false
        // The event is consumed during a pinch or while a two-finger drag moves; the fingers' downs
        // and ups fall through, so the handlers after this one still see the second finger.
        return scaleDetector.isInProgress || (dragging && event.actionMasked == MotionEvent.ACTION_MOVE)
    }

    /**
     * Returns to 1x with no pan, ends any drag and tells the listener.
     */
    fun reset() {
        scale = minScale
        matrix.reset()
        lastX = 0f
        lastY = 0f
        dragging = false
        zoomListener.onMatrixChanged(matrix)
    }

    /**
     * Receives the same Matrix instance each time, which this class keeps changing.
     */
    interface MatrixListener {
        /**
         * Called whenever the zoom/pan matrix changes.
         *
         * @param matrix the current zoom/pan matrix
         */
        fun onMatrixChanged(matrix: Matrix)
    }

    private inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {
        /**
         * The detector's per-event factor is clamped before use: at scale 4 a factor of 1.5 would
         * give 6, above maxScale 5, so the factor becomes 5/4 = 1.25 and scale ends at 5.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val height = viewHeight.toFloat()
            val width = viewWidth.toFloat()
            var scaleFactor = detector.scaleFactor
            val newScale = scale * scaleFactor
            if (newScale > maxScale) {
                scaleFactor = maxScale / scale
                scale = maxScale
            } else if (newScale < minScale) {
                scaleFactor = minScale / scale
                scale = minScale
            } else {
                scale = newScale
            }
            // The test uses the unclamped newScale; at or below 1x the zoom pivots on the view
            // centre, otherwise on the pinch focus, which stays fixed on screen.
            if (height * newScale <= height || width * newScale <= width) {
                matrix.postScale(scaleFactor, scaleFactor, width / 2, height / 2)
            } else {
                matrix.postScale(scaleFactor, scaleFactor, detector.focusX, detector.focusY)
            }
            // A zoom-out can bring an edge into view, so each axis is pulled back into
            // -maxTranslate..0; zoom-ins are not clamped here.
            if (scaleFactor < 1f) {
                val maxTranslateX = scale * width - width
                val maxTranslateY = scale * height - height
                matrix.getValues(matrixValues)
                val currentTranslateX = matrixValues[Matrix.MTRANS_X]
                val currentTranslateY = matrixValues[Matrix.MTRANS_Y]
                if (currentTranslateX < -maxTranslateX) {
                    matrix.postTranslate(-(currentTranslateX + maxTranslateX), 0f)
                } else if (currentTranslateX > 0) {
                    matrix.postTranslate(-currentTranslateX, 0f)
                }
                if (currentTranslateY < -maxTranslateY) {
                    matrix.postTranslate(0f, -(currentTranslateY + maxTranslateY))
                } else if (currentTranslateY > 0) {
                    matrix.postTranslate(0f, -currentTranslateY)
                }
            }
            // Returning true tells the detector the factor was used, so the next factor is
            // measured from this event.
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {}
    }

    companion object {
        private const val minScale = 1f
        private const val maxScale = 5f
    }
}
