package com.sylemex.shadow.client;

import org.libsdl.app.SDL;

public class Shadow {
    static {
        // The native client library is loaded before the SDL JNI bindings are set up
        System.loadLibrary("MobileClient");
        SDL.setupJNI();
    }
    /**
     * Touching this class runs the static block first, so the native libraries are loaded before
     * any client exists.
     */
    public static ShadowClient createClient(final ClientConfig config) {
        return ShadowClient.create(config);
    }
}
