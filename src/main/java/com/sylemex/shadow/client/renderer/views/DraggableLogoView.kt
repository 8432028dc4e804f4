/*
 * Image view that turns taps on itself into click calls. Every touch event goes to a gesture
 * detector, whose listener calls performClick on a single tap-up and performContextClick on a
 * context click, reaching the view through a weak reference. hide and show switch between GONE,
 * which drops the view from layout, and VISIBLE.
 */
package com.sylemex.shadow.client.renderer.views

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GestureDetectorCompat
import java.lang.ref.WeakReference

class DraggableLogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
{
    private val gestureDetector = GestureDetectorCompat(context, WeakTapListener(this))
    private var orientation = resources.configuration.orientation

    fun hide()
    {
        visibility = View.GONE
    }

    fun show()
    {
        visibility = View.VISIBLE
    }

    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        gestureDetector.onTouchEvent(event)
        // Returning true claims every event, including the first down, so the detector sees each
        // full gesture.
        return true
    }

    private inner class WeakTapListener(
        view: DraggableLogoView
    ) : GestureDetector.SimpleOnGestureListener()
    {
        private val viewRef = WeakReference(view)

        override fun onContextClick(e: MotionEvent): Boolean
        {
            return viewRef.get()?.performContextClick(e.x, e.y) ?: false
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean
        {
            return viewRef.get()?.performClick() ?: false
        }

        override fun onDown(e: MotionEvent) = true
    }
}
