/*
 * Stand-in for the native streaming library behind com.sylemex.shadow.core.ShadowClient.CppProxy
 * (the JNI factory create(ClientConfig) and the instance natives native_*), which is a renderer
 * and a device link and is not rebuilt. A Robolectric shadow, registered in
 * src/test/resources/robolectric.properties.
 *
 * It plays the client: create() hands out a real CppProxy with a nonzero handle and keeps the
 * config; start() and startRemoteControl/startRemoteScreen report to the callback that the
 * channels started, then connected, and that video became available on the window the control
 * delegate names as primary; stop() reports the channels stopped and the client stopped with code
 * 0 (a normal stop). Reports are posted to the main looper, as a native thread would hand them
 * over after the call returns: a test idles the main looper (shadowOf(getMainLooper()).idle())
 * before it looks. What a test reads back is static here and belongs to the last client created:
 * each create() starts a fresh record (Robolectric runs no @Resetter of a shadow registered this
 * way, so reset() is there for a test that wants initRan cleared too).
 */
package standin.nativeclient;

import android.os.Handler;
import android.os.Looper;

import com.sylemex.shadow.core.ClientConfig;
import com.sylemex.shadow.core.ShadowCallback;
import com.sylemex.shadow.core.ShadowChannel;
import com.sylemex.shadow.core.ShadowClient;
import com.sylemex.shadow.core.ShadowClientComponent;
import com.sylemex.shadow.core.ShadowControlInterfaceDelegate;
import com.sylemex.shadow.core.ShadowController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.sylemex.shadow.core.ShadowClient$CppProxy", isInAndroidSdk = false)
public class NativeClientStandIn {

    /** What the last client's controller was sent, in order, e.g. "sendScanCode(30,false)". */
    public static List<String> sent = new ArrayList<>();
    /** The config of the last create(). */
    public static ClientConfig config;
    /** The last remote session asked for, e.g. "startRemoteControl(10.0.0.2,9000,token)". */
    public static String remoteTarget;
    /** False after pause(), true after play() (and start()). */
    public static boolean playing;
    /** Set by the Shadow.init stand-in. */
    public static boolean initRan;

    private static final AtomicLong handles = new AtomicLong();

    private ShadowCallback callback;
    private ShadowControlInterfaceDelegate delegate;
    private ShadowController controller;
    private long handle;
    final List<String> record = new ArrayList<>();

    public static void reset() {
        sent = new ArrayList<>();
        config = null;
        remoteTarget = null;
        playing = false;
        initRan = false;
    }

    @Implementation
    protected static ShadowClient create(ClientConfig config) {
        NativeClientStandIn.config = config;
        remoteTarget = null;
        playing = false;
        long handle = handles.incrementAndGet();
        ShadowClient client = ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(ShadowClient.class.getClassLoader(), "com.sylemex.shadow.core.ShadowClient$CppProxy").asSubclass(ShadowClient.class),
                ClassParameter.from(long.class, handle));
        NativeClientStandIn standIn = org.robolectric.shadow.api.Shadow.extract(client);
        standIn.handle = handle;
        sent = standIn.record;
        return client;
    }

    @Implementation
    protected void native_setCallback(long ref, ShadowCallback callback) {
        this.callback = callback;
    }

    @Implementation
    protected void native_setControlInterfaceDelegate(long ref, ShadowControlInterfaceDelegate delegate) {
        this.delegate = delegate;
    }

    @Implementation
    protected void native_start(long ref) {
        playing = true;
        connect();
    }

    @Implementation
    protected void native_stop(long ref) {
        playing = false;
        report(cb -> {
            for (ShadowChannel channel : ShadowChannel.values()) cb.onChannelStatus(name(channel), "stopped", "");
            cb.onClientStopped(ShadowClientComponent.RENDERER, 0);
        });
    }

    @Implementation
    protected void native_play(long ref) {
        playing = true;
    }

    @Implementation
    protected void native_pause(long ref) {
        playing = false;
    }

    @Implementation
    protected ShadowController native_getController(long ref) {
        if (controller == null) controller = NativeControllerStandIn.create(this);
        return controller;
    }

    @Implementation
    protected void native_startRemoteControl(long ref, String host, short port, String token) {
        remoteTarget = String.format(Locale.ROOT, "startRemoteControl(%s,%d,%s)", host, port & 0xffff, token);
        connect();
    }

    @Implementation
    protected void native_startRemoteScreen(long ref, String host, short port, String token) {
        remoteTarget = String.format(Locale.ROOT, "startRemoteScreen(%s,%d,%s)", host, port & 0xffff, token);
        connect();
    }

    @Implementation
    protected long native_getNativeReference(long ref) {
        return handle;
    }

    /** Channels started, then connected, then video on the window the delegate names as primary. */
    private void connect() {
        report(cb -> {
            short window = delegate == null ? 0 : delegate.getPrimaryWindowId();
            cb.onAppInitialized();
            cb.onConnectingToShadow(window);
            for (ShadowChannel channel : ShadowChannel.values()) cb.onChannelStatus(name(channel), "started", "");
            for (ShadowChannel channel : ShadowChannel.values()) cb.onChannelStatus(name(channel), "connected", "");
            cb.onStreamingReachable();
            cb.onWaitingForVideo(window);
            cb.onVideoAvailable(window, true);
        });
    }

    /** Channel names as the callbacks compare them: "video", "audio_out", "vm_proxy", ... */
    private static String name(ShadowChannel channel) {
        return channel.name().replace("_CHAN", "").toLowerCase(Locale.ROOT);
    }

    /** Hands a report to the callback set at the time it runs, on the main looper. */
    void report(Report report) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) report.to(callback);
        });
    }

    interface Report {
        void to(ShadowCallback callback);
    }
}
