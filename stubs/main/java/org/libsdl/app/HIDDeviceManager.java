/*
 * Stand-in for SDL2's Java glue (org.libsdl.app.HIDDeviceManager), which no registry serves.
 * It holds only the members the window manager calls: one shared manager counted by acquire and
 * release, as in SDL, and its frozen state. SDL opens USB and Bluetooth HID devices here; there
 * are none to open in this stand-in.
 */
package org.libsdl.app;

import android.content.Context;

public class HIDDeviceManager {

    private static HIDDeviceManager sManager;
    private static int sManagerRefCount = 0;

    protected final Context mContext;
    protected boolean mFrozen;

    public static HIDDeviceManager acquire(Context context) {
        if (sManagerRefCount == 0) {
            sManager = new HIDDeviceManager(context);
        }
        ++sManagerRefCount;
        return sManager;
    }

    public static void release(HIDDeviceManager manager) {
        if (manager == sManager) {
            --sManagerRefCount;
            if (sManagerRefCount == 0) {
                sManager = null;
            }
        }
    }

    private HIDDeviceManager(Context context) {
        mContext = context;
    }

    public void setFrozen(boolean frozen) {
        synchronized (this) {
            mFrozen = frozen;
        }
    }
}
