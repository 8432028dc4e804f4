package com.sylemex.shadow.client.primary.input

import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import com.sylemex.shadow.client.renderer.views.DraggableLogoView
import com.sylemex.shadow.input.handler.InputHandler

/**
 * Shows the draggable logo on pointer input and hides it again after a delay.
 */
class HideLogoViewManager(private val mLogoView: DraggableLogoView) : InputHandler {

    companion object {
        // Time before hiding the logo again
        private const val DURATION_SHOWING_DRAGGABLE_LOGO_MS = 3000L
    }

    /**
     * Hides only a logo that is still visible.
     */
    private val mTimerTask = Runnable {
        if (mLogoView.visibility == View.VISIBLE) mLogoView.hide()
    }

    /**
     * Returns false even after showing the logo, so the event is never reported as consumed.
     */
    override fun handle(event: MotionEvent): Boolean {
        // Only react to events from pointer-class sources
        if (((event.device?.sources ?: 0) and InputDevice.SOURCE_CLASS_POINTER) != InputDevice.SOURCE_CLASS_POINTER) {
            return false // Not processed
        }

        // Each pointer event pushes the hide back by a full 3 s.
        mLogoView.run {
            // Restart delayed timer that hides the logo
            removeCallbacks(mTimerTask)
            // Shown only from GONE, so a logo left INVISIBLE stays hidden.
            if (visibility == View.GONE) show()
            postDelayed(mTimerTask, DURATION_SHOWING_DRAGGABLE_LOGO_MS)
        }

        return false
    }

    override fun handle(event: KeyEvent) = false
}
