/*
 * Stand-in for the native library's loading in com.sylemex.shadow.core.client.Shadow.init, whose
 * System.loadLibrary Robolectric does not intercept. A Robolectric shadow, registered in
 * src/test/resources/robolectric.properties: it records that init ran (NativeClientStandIn.initRan)
 * and does the rest of init, the SDL setup, without loading a library.
 */
package standin.nativeclient;

import android.content.Context;

import org.libsdl.app.SDL;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.sylemex.shadow.core.client.Shadow", isInAndroidSdk = false)
public class NativeInitStandIn {

    @Implementation
    protected static void init(Context context) {
        NativeClientStandIn.initRan = true;
        SDL.setupJNI();
        SDL.initialize();
        SDL.setContext(context);
    }
}
