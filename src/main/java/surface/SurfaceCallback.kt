/*
 * Receives a surface's creation, its format or size changes, and its destruction.
 */
package surface

import android.view.Surface

interface SurfaceCallback {
    fun onSurfaceCreated(surface: Surface?)
    fun onSurfaceChanged(surface: Surface?, format: Int, width: Int, height: Int)
    fun onSurfaceDestroyed()
}
