/*
 * Lets a single JoystickView child appear wherever a touch begins. Every touch is intercepted
 * here, shifted into the joystick's coordinates and forwarded to it; the joystick is moved under
 * the finger on ACTION_DOWN and returned on ACTION_UP or ACTION_CANCEL. onViewAdded must run
 * before any touch or listener call, because it sets the lateinit child and its saved params.
 */
package app.joystick

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.InflateException
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import listener.OnMoveListener

class DynamicJoystickView(context: Context, attr : AttributeSet? = null): ConstraintLayout(context, attr), DynamicJoystick{

    private lateinit var joystickView: JoystickView
    private var joystickActive: Boolean = false
    private lateinit var joystickViewPreviousLayoutParams : LayoutParams

    init {
        clipChildren = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(!joystickActive && event.action == MotionEvent.ACTION_DOWN){ //Start joystick event
            // Plain size-only params take the constraints away, so translation alone decides where
            // the joystick sits.
            joystickView.layoutParams = LayoutParams(joystickView.width, joystickView.height)
            // Centers the joystick on the finger: a 200x200 joystick touched at (500, 300) gets
            // translation (400, 200).
            joystickView.translationX = event.x - joystickView.width/2
            joystickView.translationY = event.y - joystickView.height/2
            joystickActive = true
            joystickView.prepareTouch()
            joystickView.fixedCenter = true

            // Makes the event relative to the joystick, so (500, 300) becomes (100, 100), its
            // center.
            event.offsetLocation(-joystickView.translationX, -joystickView.translationY)
            joystickView.onTouchEvent(event) //Setup Joystick as pressed
        }else if(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL){
            joystickActive = false //Stop joystick event
            // Offset before the translation is cleared, so the release uses the same frame as the
            // earlier moves.
            event.offsetLocation(-joystickView.translationX, -joystickView.translationY)
            joystickView.layoutParams = joystickViewPreviousLayoutParams //Restore previous params
            joystickView.translationX = 0f
            joystickView.translationY = 0f

            joystickView.onTouchEvent(event) //Setup as not pressed
        }else{
            event.offsetLocation(-joystickView.translationX, -joystickView.translationY)
            joystickView.onTouchEvent(event)
        }
        return true
    }

    override fun onViewAdded(view: View?) {
        super.onViewAdded(view)
        // A second JoystickView child would replace both the reference and the saved params.
        if(view !is JoystickView){
            throw InflateException("DynamicJoystickView must have a JoystickView as a child")
        }
        joystickView = view
        joystickViewPreviousLayoutParams = joystickView.layoutParams as LayoutParams
    }

    override fun setOnMoveListener(l: OnMoveListener) {
        joystickView.setOnMoveListener(l)
    }
}
