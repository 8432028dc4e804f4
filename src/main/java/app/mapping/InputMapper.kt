package app.mapping

import app.gesture.MouseEvent
import app.gesture.TrackpadEvent
import com.sylemex.shadow.core.ShadowClientMouseButton
import com.sylemex.shadow.core.ShadowClientMouseMode

/**
 * Turns trackpad gestures into relative mouse events: moves and drags move the cursor by their
 * delta, a scroll turns the wheel, taps click where the cursor is. Relative clicks carry no
 * position, so their x and y are 0.
 */
class InputMapper {

    fun map(event: TrackpadEvent): List<MouseEvent> {
        val mode = ShadowClientMouseMode.RELATIVE
        val leftDown = MouseEvent.ButtonEvent(ShadowClientMouseButton.LEFT, 0, 0, true, mode)
        val leftUp = leftDown.copy(down = false)
        val rightDown = leftDown.copy(button = ShadowClientMouseButton.RIGHT)
        return when (event) {
            is TrackpadEvent.OnMove -> listOf(MouseEvent.MoveEvent(event.x, event.y, mode))
            is TrackpadEvent.OnDrag -> listOf(MouseEvent.MoveEvent(event.x, event.y, mode))
            is TrackpadEvent.OnScroll -> listOf(MouseEvent.WheelEvent(event.x, event.y, mode))
            TrackpadEvent.SingleTap -> listOf(leftDown, leftUp)
            TrackpadEvent.DoubleTap -> listOf(leftDown, leftUp, leftDown, leftUp)
            TrackpadEvent.DragStart -> listOf(leftDown)
            TrackpadEvent.Release -> listOf(leftUp)
            TrackpadEvent.LongPress -> listOf(rightDown, rightDown.copy(down = false))
        }
    }
}
