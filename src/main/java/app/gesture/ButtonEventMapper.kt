/*
 * Turns changes in a MotionEvent's pressed-button bitmask into mouse button press and release
 * events, keeping the previous bitmask between calls. buildEvents XORs the new state against the
 * stored one. It emits one ButtonEvent for each changed button, with down taken from the new
 * state, and then stores that state. Primary, secondary and tertiary map to left, right and
 * middle, and on API 23 and later the stylus buttons map to left and right. Absolute mode carries
 * the viewport-mapped position, while relative mode always sends 0,0.
 */
package app.gesture

import android.graphics.Matrix
import android.os.Build
import android.view.MotionEvent
import app.util.mapEventToPoint
import com.sylemex.shadow.core.ShadowClientMouseButton
import com.sylemex.shadow.core.ShadowClientMouseMode
import timber.log.Timber

class ButtonEventMapper {
  /**
   * Bitmask from the last call that found a change; it starts at 0, so the first press counts as a
   * change.
   */
  private var lastButtons: Int = 0

  private fun toggledButtons(buttons: Int): Int {
    // Set bits are exactly the buttons whose state differs. For example, last 0b01 and now 0b11
    // give 0b10, so only the secondary button changed.
    return buttons xor lastButtons
  }

  private fun hasButton(mask: Int, buttons: Int): Boolean {
    return (mask and buttons) != 0
  }

  fun buildEvents(event: MotionEvent, mode: ShadowClientMouseMode, viewport: Matrix): List<MouseEvent> {
    val toggledButtons = toggledButtons(event.buttonState)
    if (toggledButtons == 0) {
      Timber.i("Button state unchanged")

      return emptyList() // nothing has changed
    }

    val (x, y) = if (mode == ShadowClientMouseMode.ABSOLUTE) {
      val mapped = event.mapEventToPoint(viewport)
      mapped.x to mapped.y
    } else {
      0 to 0
    }

    val buttonState = event.buttonState

    Timber.i("Button state " + buttonState)

    val events = mutableListOf<MouseEvent>()

    if (hasButton(toggledButtons, MotionEvent.BUTTON_PRIMARY)) {
      events.add(
        MouseEvent.ButtonEvent(
          ShadowClientMouseButton.LEFT,
          x,
          y,
          hasButton(buttonState, MotionEvent.BUTTON_PRIMARY),
          mode
        )
      )
    }

    if (hasButton(toggledButtons, MotionEvent.BUTTON_SECONDARY)) {
      events.add(
        MouseEvent.ButtonEvent(
          ShadowClientMouseButton.RIGHT,
          x,
          y,
          hasButton(buttonState, MotionEvent.BUTTON_SECONDARY),
          mode
        )
      )
    }

    if (hasButton(toggledButtons, MotionEvent.BUTTON_TERTIARY)) {
      events.add(
        MouseEvent.ButtonEvent(
          ShadowClientMouseButton.MIDDLE,
          x,
          y,
          hasButton(buttonState, MotionEvent.BUTTON_TERTIARY),
          mode
        )
      )
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (hasButton(toggledButtons, MotionEvent.BUTTON_STYLUS_PRIMARY)) {
        events.add(
          MouseEvent.ButtonEvent(
            ShadowClientMouseButton.LEFT,
            x,
            y,
            hasButton(buttonState, MotionEvent.BUTTON_STYLUS_PRIMARY),
            mode
          )
        )
      }

      if (hasButton(toggledButtons, MotionEvent.BUTTON_STYLUS_SECONDARY)) {
        events.add(
          MouseEvent.ButtonEvent(
            ShadowClientMouseButton.RIGHT,
            x,
            y,
            hasButton(buttonState, MotionEvent.BUTTON_STYLUS_SECONDARY),
            mode
          )
        )
      }
    }

    // Stored only after building events, so the next call compares against this state.
    lastButtons = event.buttonState

    return events
  }
}
