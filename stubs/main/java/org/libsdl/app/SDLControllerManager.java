/*
 * Stand-in for SDL2's Java glue (org.libsdl.app.SDLControllerManager), which no registry serves.
 * It holds only the members the gamepad input handler calls. Telling an SDL joystick apart is
 * plain Java in SDL too and is done the same way here. The pad and axis events go to the native
 * library in SDL; here there is none, so the last one is kept, and each is reported handled as
 * SDL does for a joystick it knows.
 */
package org.libsdl.app;

import android.view.InputDevice;
import android.view.MotionEvent;

public class SDLControllerManager {

    protected static int mLastPadDevice = -1;
    protected static int mLastPadKeyCode;
    protected static boolean mLastPadDown;
    protected static MotionEvent mLastJoystickMotion;

    public static boolean isDeviceSDLJoystick(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        // Negative ids are virtual devices, such as the virtual keyboard.
        if (device == null || deviceId < 0) {
            return false;
        }
        int sources = device.getSources();
        return (sources & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                || (sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
                || (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }

    public static int onNativePadDown(int deviceId, int keycode) {
        return onPad(deviceId, keycode, true);
    }

    public static int onNativePadUp(int deviceId, int keycode) {
        return onPad(deviceId, keycode, false);
    }

    private static int onPad(int deviceId, int keycode, boolean down) {
        mLastPadDevice = deviceId;
        mLastPadKeyCode = keycode;
        mLastPadDown = down;
        return 0;
    }

    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == 0) {
            return false;
        }
        mLastJoystickMotion = MotionEvent.obtain(event);
        return true;
    }
}
