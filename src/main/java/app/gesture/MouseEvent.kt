/*
 * Mouse events for the Shadow client, each tagged with the mouse mode it was produced in: a
 * pointer move, a wheel delta, or a button press or release at a position. The toString overrides
 * print each field by name for logging.
 */
package app.gesture

import com.sylemex.shadow.core.ShadowClientMouseButton
import com.sylemex.shadow.core.ShadowClientMouseMode

sealed class MouseEvent {
  abstract val mode: ShadowClientMouseMode

  data class MoveEvent(val x: Int, val y: Int, override val mode: ShadowClientMouseMode) : MouseEvent() {
    override fun toString(): String {
      return "Move(x=$x, y=$y, mode=$mode)"
    }
  }

  data class WheelEvent(val dx: Int, val dy: Int, override val mode: ShadowClientMouseMode) : MouseEvent() {
    override fun toString(): String {
      return "Wheel(dx=$dx, dy=$dy, mode=$mode)"
    }
  }

  data class ButtonEvent(
    val button: ShadowClientMouseButton,
    val x: Int,
    val y: Int,
    val down: Boolean,
    override val mode: ShadowClientMouseMode
  ) : MouseEvent() {
    override fun toString(): String {
      return "Button(button=$button, x=$x, y=$y, isDown=$down, mode=$mode)"
    }
  }
}
