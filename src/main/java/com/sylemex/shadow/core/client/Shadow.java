/*
 * Static entry points kept by the shrinker through @Keep. init loads the native library and sets
 * up SDL with the given Context. createClient delegates to ShadowClient.create. crash builds a
 * client from the dummy config and raises the controller's crash-handler validation exception.
 */
package com.sylemex.shadow.core.client;

import android.content.Context;

import androidx.annotation.Keep;

import com.sylemex.shadow.core.ClientConfig;
import com.sylemex.shadow.core.ShadowClient;
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider;

import org.libsdl.app.SDL;

public class Shadow {

    @Keep
    public static void init(Context context) {
        // The library is loaded first because SDL.setupJNI calls into native code that needs it.
        System.loadLibrary("AwesomeClientProject");
        SDL.setupJNI();
        SDL.initialize();
        SDL.setContext(context);
    }

    @Keep
    public static ShadowClient createClient(ClientConfig clientConfig) {
        return ShadowClient.create(clientConfig);
    }

    @Keep
    public static void crash() {
        ShadowClient.create(ClientConfigProvider.Companion.getDUMMY()).getController().throwCrashHandlerValidationException();
    }
}
