package surface

import android.graphics.Matrix

/**
 * The video surface of the player view: it reports its surface to the callback and draws the
 * picture through a base matrix and a zoom matrix.
 */
interface CursorSurface {
    fun setCallback(callback: SurfaceCallback?)
    fun setMatrix(matrix: Matrix)
    fun setZoom(matrix: Matrix)
}
