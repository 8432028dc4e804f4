/*
 * Stand-in for SDL2's Java glue (org.libsdl.app.SDL), which no registry serves.
 * It holds only the members core.client.Shadow calls. The real glue hands its classes to the
 * native library; here there is no native library, so setup and initialize only record that
 * they ran, and setContext keeps the context as the real one does.
 */
package org.libsdl.app;

import android.content.Context;

public class SDL {

    protected static Context mContext;
    protected static boolean mJniSetUp;
    protected static boolean mInitialized;

    public static void setupJNI() {
        mJniSetUp = true;
    }

    public static void initialize() {
        mInitialized = mJniSetUp;
    }

    public static void setContext(Context context) {
        mContext = context;
    }
}
