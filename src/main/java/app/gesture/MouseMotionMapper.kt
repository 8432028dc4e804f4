/*
 * Converts mouse motion into move events, either as relative deltas rotated by a given angle or as
 * positions mapped through the viewport matrix. The relative path is used only in relative mode on
 * API 24 and later; otherwise the event position goes through the viewport. Each result from a
 * device whose name marks it as a ChromeOS mouse is then checked against a size limit, and a
 * result over the limit is replaced by the last accepted point.
 */
package app.gesture

import android.graphics.Matrix
import android.graphics.Point
import android.hardware.input.InputManager
import android.os.Build
import android.view.InputDevice
import android.view.MotionEvent
import app.util.mapEventToPoint
import app.util.mapPoint
import com.sylemex.shadow.core.ShadowClientMouseMode
import timber.log.Timber

class MouseMotionMapper(private val inputManager: InputManager) {
  private fun isAndroidN(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
  }

  private var lastPoint: Point? = null

  private fun isChromeOsMouse(event: MotionEvent): Boolean {
    val inputDevice = inputManager.getInputDevice(event.deviceId) ?: return false

    return inputDevice.name.contains("ChromeOS") && (inputDevice.name.contains("Mouse"))
  }

  private fun squaredLength(point: Point): Int {
    return point.x * point.x + point.y * point.y
  }

  private fun roundMagnitude(f: Float): Int {
    // Truncates toward zero, but a nonzero value smaller than 1 rounds away from zero. So 2.7
    // gives 2, 0.3 gives 1 and -0.3 gives -1, and only exactly 0 stays 0.
    val ceilOrFloor = f.toInt()

    return if (ceilOrFloor == 0) {
      if (f > 0) {
        kotlin.math.ceil(f.toDouble()).toFloat().toInt()
      } else {
        kotlin.math.floor(f.toDouble()).toFloat().toInt()
      }
    } else {
      ceilOrFloor
    }
  }

  fun mapMotion(
    event: MotionEvent,
    mode: ShadowClientMouseMode,
    viewport: Matrix,
    degrees: Float = 0f
  ): MouseEvent.MoveEvent {
    val mapped = if (mode == ShadowClientMouseMode.RELATIVE && isAndroidN()) {
      val matrix = Matrix()
      matrix.postRotate(degrees)

      // Events from the relative-mouse source carry the delta in x and y; other events carry it on
      // the relative axes.
      val input = if ((event.source and InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE) {
        Point(roundMagnitude(event.x), roundMagnitude(event.y))
      } else {
        Point(
          roundMagnitude(
            event.getAxisValue(MotionEvent.AXIS_RELATIVE_X)
          ),
          roundMagnitude(
            event.getAxisValue(
              MotionEvent.AXIS_RELATIVE_Y
            )
          )
        )
      }

      matrix.mapPoint(input)
    } else {
      event.mapEventToPoint(viewport)
    }

    Timber.i("${mode.name} motion ${mapped.x} / ${mapped.y}")

    val chromeOsMouse = isChromeOsMouse(event)
    // The limit is 150 units from the origin. For example, (120, 100) squares to 24400, which is
    // above 22500, so it is rejected and lastPoint stays unchanged.
    if (chromeOsMouse && squaredLength(mapped) > 150 * 150.toFloat()) {
      // Large jumps from a ChromeOS mouse are replaced by the last accepted point

      return MouseEvent.MoveEvent(lastPoint?.x ?: 0, lastPoint?.y ?: 0, mode)
    }

    lastPoint = mapped

    return MouseEvent.MoveEvent(mapped.x, mapped.y, mode)
  }

  companion object
}
