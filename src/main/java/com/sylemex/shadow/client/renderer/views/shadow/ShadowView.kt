/*
 * Stacks a rendering surface and a cursor overlay in one frame layout and routes display, cursor
 * and pointer-capture state between them and two listener interfaces. Surface lifecycle callbacks
 * arrive through a weakly held adapter that keeps the public surface property current. Layout and
 * capture changes are reported to the listeners, and captured mouse events go to the capture
 * listener. Cursor image, position, visibility and zoom go to the overlay, the display matrix goes
 * only to the surface, and zoom goes to both.
 */
package com.sylemex.shadow.client.renderer.views.shadow

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import cursor.overlay.CursorSurfaceLayout
import cursor.overlay.CursorView
import res.R
import surface.CursorSurface
import surface.SurfaceCallback
import java.lang.ref.WeakReference
import timber.log.Timber

class ShadowView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs)
{
    private val shadowSurface: View = CursorSurfaceLayout(context)
    /**
     * This is the same object as shadowSurface, seen through its control interface; the cast fails
     * if the layout does not implement CursorSurface.
     */
    private val shadowSurfaceControl = shadowSurface as CursorSurface

    private val cursorView = CursorView(context).apply {
        id = cursorViewId
    }

    @Suppress("unused")
    var surface: Surface? = null
        private set
    /**
     * Mirrors the system's capture state via onPointerCaptureChange and stops
     * requestPointerCapture from registering again while already captured.
     */
    private var pointerCaptured = false
    var viewSizeChangeListener: ViewSizeChangeListener? = null
    var pointerCaptureListener: PointerCaptureListener? = null

    init
    {
        shadowSurfaceControl.setCallback(WeakSurfaceCallback(this))

        addView(shadowSurface, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Added second, so the cursor overlay draws above the surface.
        addView(cursorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        setBackgroundResource(R.drawable.dark_gray_gradient)
    }

    fun updateCursor(
        cursorData: ByteArray?,
        hotspotX: Int,
        hotspotY: Int,
        hash: Int,
        width: Int,
        height: Int,
        sizeX: Float,
        sizeY: Float
    )
    {
        val hotspot = PointF(hotspotX.toFloat(), hotspotY.toFloat())
        val dimensions = PointF(width.toFloat(), height.toFloat())
        val size = PointF(sizeX, sizeY)
        cursorView.setCursor(cursorData, dimensions, hash, hotspot, size)
    }

    fun setCursorPosition(x : Int, y : Int)
    {
        val position = PointF(x.toFloat(), y.toFloat())
        // Skips the overlay call when the position is unchanged, for example on repeated (10, 20)
        // updates.
        if(cursorView.getPosition() != position)
        {
            cursorView.setPosition(position)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
    {
        super.onLayout(changed, l, t, r, b)
        if(changed)
        {
            // Reported only when the bounds actually changed, using the size just laid out.
            viewSizeChangeListener?.onViewSizeChanged(width, height)
        }
    }

    override fun onPointerCaptureChange(hasCapture: Boolean)
    {
        super.onPointerCaptureChange(hasCapture)
        pointerCaptured = hasCapture
        pointerCaptureListener?.onPointerCaptureChanged(hasCapture)
    }

    override fun releasePointerCapture()
    {
        // Below Android O neither capture method does anything.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            super.releasePointerCapture()
            // Dropping focusability after release undoes what requestPointerCapture set up.
            isFocusable = false
            isFocusableInTouchMode = false
        }
    }

    override fun requestPointerCapture()
    {
        if(pointerCaptured)
        {
            return
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Request and take control of captured mouse events.
            setOnCapturedPointerListener(CapturedPointerAdapter(this))
            super.requestPointerCapture()

            // Required to receive captured mouse events.
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    fun setCursorVisibility(visible: Boolean)
    {
        Timber.i("setCursorVisibility($visible)")
        cursorView.setVisibility(visible)
    }

    fun setMatrix(matrix: Matrix)
    {
        // Map view coordinates to [-1, 1], apply the matrix there, then map back
        val m = Matrix()
        // Needs a laid-out view with nonzero size. Example with width 200, height 100 and a matrix
        // scaling by 0.5: x 200 becomes 2, then 1, then 0.5, then 1.5, then 150, while the centre
        // x 100 goes 1, 0, 0, 1, 100. So the matrix scales about the view's centre.
        m.postScale(2.0f / this.width, 2.0f / this.height)
        m.postTranslate(-1.0f, -1.0f)
        m.postConcat(matrix)
        m.postTranslate(1.0f, 1.0f)
        m.postScale(this.width / 2.0f, this.height / 2.0f)
        Timber.i("setMatrix($m)")
        shadowSurfaceControl.setMatrix(m)
    }

    fun setZoom(matrix: Matrix)
    {
        Timber.i("setZoom($matrix")
        shadowSurfaceControl.setZoom(matrix)
        cursorView.setZoom(matrix)
    }

    companion object
    {
        // Generated once per process, so every ShadowView gives its cursor overlay the same id.
        private val cursorViewId = View.generateViewId()
    }

    /**
     * Holds the view weakly so the surface callbacks do not keep it alive; once the view is
     * collected, no callback touches it.
     */
    private class WeakSurfaceCallback(view: ShadowView) : SurfaceCallback
    {
        private val viewRef = WeakReference(view)

        override fun onSurfaceCreated(surface: Surface?)
        {
            val view = viewRef.get() ?: return
            Timber.e("onSurfaceReady($surface)")
            view.surface = surface
        }

        override fun onSurfaceDestroyed()
        {
            Timber.e("onSurfaceDestroyed()")
            val view = viewRef.get() ?: return
            view.surface = null
        }

        override fun onSurfaceChanged(surface: Surface?, format: Int, width: Int, height: Int)
        {
            Timber.e("onSurfaceChanged($surface, $width, $height, $format)")
            val view = viewRef.get() ?: return
            view.surface = surface
        }
    }

    private class CapturedPointerAdapter(view: ShadowView) : View.OnCapturedPointerListener
    {
        private val viewRef = WeakReference(view)

        override fun onCapturedPointer(view: View?, event: MotionEvent): Boolean
        {
            // Reports the event as consumed whenever the view still exists, even with no capture
            // listener set, and returns false only after the view is gone.
            return viewRef.get()?.let {
                it.pointerCaptureListener?.onCapturedPointer(event)
                true
            } ?: false
        }
    }

    interface PointerCaptureListener
    {
        fun onCapturedPointer(event: MotionEvent)
        fun onPointerCaptureChanged(hasCapture: Boolean)
    }

    interface ViewSizeChangeListener
    {
        fun onViewSizeChanged(width: Int, height: Int)
    }
}
