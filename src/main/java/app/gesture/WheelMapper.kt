/*
 * Converts a scroll event's horizontal and vertical axis values at the action index into a wheel
 * event, truncating each toward zero and scaling it by 120. So 1.0 gives 120 and 0.5 gives 0.
 */
package app.gesture

import android.view.MotionEvent
import com.sylemex.shadow.core.ShadowClientMouseMode
import timber.log.Timber

class WheelMapper {
  fun toWheelEvent(event: MotionEvent, mode: ShadowClientMouseMode): MouseEvent.WheelEvent {
    val tool = event.actionIndex
    val horizontal = event.getAxisValue(MotionEvent.AXIS_HSCROLL, tool).toInt()
    val vertical = event.getAxisValue(MotionEvent.AXIS_VSCROLL, tool).toInt()

    Timber.i("Wheel $horizontal / $vertical")

    return MouseEvent.WheelEvent(horizontal * 120, vertical * 120, mode)
  }

  companion object
}
