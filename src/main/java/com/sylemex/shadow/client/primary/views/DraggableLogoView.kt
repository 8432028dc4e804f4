/*
 * An image view that the user can drag around inside a FrameLayout parent by rewriting its layout
 * margins. It moves back to a top-centred spot whenever the screen orientation changes. Every
 * touch goes to a gesture detector whose listener holds the view only weakly: scrolls move the
 * view, and single taps and context clicks are passed on as the view's own clicks. The view's
 * layout params must be FrameLayout.LayoutParams, because both the reset and the drag cast to that
 * type.
 */
package com.sylemex.shadow.client.primary.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GestureDetectorCompat
import logging.log.Logger
import java.lang.ref.WeakReference

class DraggableLogoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private val mGestureDetector = GestureDetectorCompat(context, MyGestureDetector(this))
    /**
     * Kept so that the reset below happens only when the orientation really changes, and not on
     * other configuration changes such as a font scale or locale change.
     */
    private var mCurrentOrientation = resources.configuration.orientation

    fun hide() {
        visibility = View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation != mCurrentOrientation) {
            Logger.log("Orientation changed, reseting icon position")
            mCurrentOrientation = newConfig.orientation
            val margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    context.resources.displayMetrics
            )
                    .toInt()
            // The reset uses 6dp margins on every side and top-centre gravity, which undoes the
            // gravity of 0 that a drag leaves behind.
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(margin, margin, margin, margin)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            requestLayout()
        }
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        mGestureDetector.onTouchEvent(motionEvent)
        // Always returns true so the view keeps getting the rest of the gesture stream, even for
        // events the detector ignores.
        return true
    }

    fun show() {
        visibility = View.VISIBLE
    }

    private class MyGestureDetector(draggableLogoView: DraggableLogoView) :
            GestureDetector.SimpleOnGestureListener() {
        /**
         * A WeakReference, so this listener does not hold a strong reference to the view it
         * drives.
         */
        private val thisRef = WeakReference(draggableLogoView)

        override fun onContextClick(e: MotionEvent): Boolean {
            return thisRef.get()
                    ?.performContextClick(e.x, e.y)
                    ?: false
        }

        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
        ): Boolean {
            val thisRef = thisRef.get()
                    ?: return false
            // e1 is the down event and e2 the current one, both in the view's own coordinates. For
            // example, with x = 100, a grab at e1.x = 20 and the finger now at e2.x = 35, newX is
            // 115.
            val newX = thisRef.x + (e2.x - e1.x)
            val newY = thisRef.y + (e2.y - e1.y)
            val layoutParams = thisRef.layoutParams as FrameLayout.LayoutParams
            layoutParams.leftMargin = newX.toInt()
            layoutParams.topMargin = newY.toInt()
            // Gravity is cleared so the new margins count from the top-left corner. Otherwise
            // CENTER_HORIZONTAL from a reset would override the left margin.
            layoutParams.gravity = 0
            thisRef.requestLayout()
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return thisRef.get()
                    ?.performClick()
                    ?: false
        }
    }

}
