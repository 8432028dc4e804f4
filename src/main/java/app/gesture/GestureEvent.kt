/*
 * Gestures reported by touch handling, each holding an x and y position. The sealed base declares
 * both coordinates so callers can read them without matching on the subtype.
 */
package app.gesture

sealed class GestureEvent {
  data class SingleTap(override val x: Int, override val y: Int) : GestureEvent()
  data class DoubleTap(override val x: Int, override val y: Int) : GestureEvent()
  data class DragStart(override val x: Int, override val y: Int) : GestureEvent()
  data class DragMove(override val x: Int, override val y: Int) : GestureEvent()
  data class DragEnd(override val x: Int, override val y: Int) : GestureEvent()
  data class LongPress(override val x: Int, override val y: Int) : GestureEvent()

  abstract val x: Int
  abstract val y: Int
}
