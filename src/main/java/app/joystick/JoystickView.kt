package app.joystick

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import listener.OnMoveListener
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min

/**
 * An analog stick: the button follows the finger within the circle of the view and the listener
 * gets each position, then 0, 0 on release. With a fixed centre the circle stays in the middle of
 * the view; otherwise it is centred where the finger comes down.
 */
class JoystickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), DynamicJoystick {

    var fixedCenter = true

    /** The button's diameter, as a share of the view's smaller side. */
    var buttonSizeRatio = 0.25f

    var buttonDrawable: Drawable? = null
        set(value) {
            field = value
            invalidate()
        }

    private var listener: OnMoveListener? = null
    private var centerX = 0f
    private var centerY = 0f
    private var buttonX = 0f
    private var buttonY = 0f

    override fun setOnMoveListener(l: OnMoveListener) {
        listener = l
    }

    /**
     * Centres the button in the view as it is now, for a touch that comes before the view is laid
     * out again (DynamicJoystickView moves the stick under the finger first).
     */
    fun prepareTouch() {
        centerX = width / 2f
        centerY = height / 2f
        buttonX = centerX
        buttonY = centerY
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        prepareTouch()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = min(width, height) * buttonSizeRatio / 2
        buttonDrawable?.run {
            setBounds((buttonX - radius).toInt(), (buttonY - radius).toInt(), (buttonX + radius).toInt(), (buttonY + radius).toInt())
            draw(canvas)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!fixedCenter) {
                    centerX = event.x
                    centerY = event.y
                    buttonX = centerX
                    buttonY = centerY
                }
                isPressed = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isPressed = false
                buttonX = centerX
                buttonY = centerY
                invalidate()
                listener?.onMove(0, 0)
                return true
            }
        }
        val radius = min(width, height) / 2f
        val dx = event.x - centerX
        val dy = event.y - centerY
        val length = hypot(dx, dy)
        // Beyond the circle the button stays on its edge, at full strength.
        val distance = min(length, radius)
        if (length > 0) {
            buttonX = centerX + dx * distance / length
            buttonY = centerY + dy * distance / length
        }
        invalidate()
        // The screen's y grows downwards; the angle's grows upwards.
        val angle = (Math.toDegrees(atan2(-dy, dx).toDouble()).toInt() + 360) % 360
        listener?.onMove(angle, if (radius > 0) (100 * distance / radius).toInt() else 0)
        return true
    }
}
