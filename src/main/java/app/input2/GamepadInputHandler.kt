/*
 * Passes key and motion events from devices that SDL recognises as joysticks to
 * SDLControllerManager, and reports whether SDL consumed them. Events from any other device return
 * false, and the only SDL call made for them is the device check.
 */
package app.input2

import android.view.KeyEvent
import android.view.MotionEvent
import com.sylemex.shadow.client.renderer.DisplayMode
import org.koin.core.component.KoinComponent
import org.libsdl.app.SDLControllerManager

class GamepadInputHandler : KoinComponent {

    fun onKeyEvent(event: KeyEvent, displayMode: DisplayMode): Boolean {
        if (SDLControllerManager.isDeviceSDLJoystick(event.deviceId)) {
            // Button presses of SDL joysticks go to the controller manager
            if (event.action == KeyEvent.ACTION_DOWN) {
                // A result of 0 from the native call counts as handled. Any other result falls
                // through to false, as does an action other than down or up.
                if (SDLControllerManager.onNativePadDown(event.deviceId, event.keyCode) == 0) {
                    return true
                }
            } else if (event.action == KeyEvent.ACTION_UP) {
                if (SDLControllerManager.onNativePadUp(event.deviceId, event.keyCode) == 0) {
                    return true
                }
            }
        }

        return false
    }

    fun onMotionEvent(event: MotionEvent, displayMode: DisplayMode): Boolean {
        if (!SDLControllerManager.isDeviceSDLJoystick(event.deviceId)) {
            return false
        }

        if (SDLControllerManager.handleJoystickMotionEvent(event)) {
            return true
        }

        return false
    }
}
