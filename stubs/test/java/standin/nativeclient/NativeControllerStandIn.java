/*
 * Stand-in for the native side of com.sylemex.shadow.core.ShadowController.CppProxy (its instance
 * natives native_*), the device link that carries input and stream settings to the cloud PC. A
 * Robolectric shadow, registered in src/test/resources/robolectric.properties.
 *
 * Every call is kept, in order, in its client's record (NativeClientStandIn.sent for the last
 * client) as "name(arg,arg,...)" with enums by
 * name, e.g. "sendMouseMotion(0,ABSOLUTE,10,20)" or "sendGamepadButton(0,A,false)". A gamepad plug
 * takes the lowest free of four slots and returns it (-1 when all are taken), an unplug frees it,
 * and each reports onGamepadStateChange to the client's callback. throwCrashHandlerValidationException
 * throws, as its name says; isRunningInEmergencyEnvironment answers false.
 */
package standin.nativeclient;

import com.sylemex.shadow.core.ShadowClientAudioCodec;
import com.sylemex.shadow.core.ShadowClientControllerPower;
import com.sylemex.shadow.core.ShadowClientControllerType;
import com.sylemex.shadow.core.ShadowClientGamepadAxis;
import com.sylemex.shadow.core.ShadowClientGamepadButton;
import com.sylemex.shadow.core.ShadowClientMouseButton;
import com.sylemex.shadow.core.ShadowClientMouseMode;
import com.sylemex.shadow.core.ShadowClientStreamingProfile;
import com.sylemex.shadow.core.ShadowClientVideoCodec;
import com.sylemex.shadow.core.ShadowController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

@Implements(className = "com.sylemex.shadow.core.ShadowController$CppProxy", isInAndroidSdk = false)
public class NativeControllerStandIn {

    private static final int GAMEPAD_SLOTS = 4;
    private static final AtomicLong handles = new AtomicLong();

    private NativeClientStandIn client;
    /** Plugged gamepads by slot: name, power, type; null for a free slot. */
    private final Object[][] gamepads = new Object[GAMEPAD_SLOTS][];

    static ShadowController create(NativeClientStandIn client) {
        ShadowController controller = ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(ShadowController.class.getClassLoader(), "com.sylemex.shadow.core.ShadowController$CppProxy").asSubclass(ShadowController.class),
                ClassParameter.from(long.class, handles.incrementAndGet()));
        NativeControllerStandIn standIn = org.robolectric.shadow.api.Shadow.extract(controller);
        standIn.client = client;
        return controller;
    }

    private void record(String name, Object... args) {
        client.record.add(name + "(" + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(",")) + ")");
    }

    @Implementation
    protected byte native_sendGamepadPlug(long ref, String name, ShadowClientControllerPower power, ShadowClientControllerType type) {
        record("sendGamepadPlug", name, power, type);
        for (int slot = 0; slot < GAMEPAD_SLOTS; slot++) {
            if (gamepads[slot] == null) {
                gamepads[slot] = new Object[] {name, power, type};
                byte id = (byte) slot;
                client.report(cb -> cb.onGamepadStateChange(id, true, name, power, type));
                return id;
            }
        }
        return -1;
    }

    @Implementation
    protected void native_sendGamepadUnplug(long ref, byte id) {
        record("sendGamepadUnplug", id);
        Object[] gamepad = id >= 0 && id < GAMEPAD_SLOTS ? gamepads[id] : null;
        if (gamepad == null) return;
        gamepads[id] = null;
        client.report(cb -> cb.onGamepadStateChange(id, false, (String) gamepad[0],
                (ShadowClientControllerPower) gamepad[1], (ShadowClientControllerType) gamepad[2]));
    }

    @Implementation
    protected boolean native_isRunningInEmergencyEnvironment(long ref) {
        return false;
    }

    @Implementation
    protected void native_throwCrashHandlerValidationException(long ref) {
        record("throwCrashHandlerValidationException");
        throw new RuntimeException("crash handler validation");
    }

    @Implementation
    protected void native_sendMouseMotion(long ref, short window, ShadowClientMouseMode mode, int x, int y) {
        record("sendMouseMotion", window, mode, x, y);
    }

    @Implementation
    protected void native_sendMouseButton(long ref, short window, ShadowClientMouseMode mode, ShadowClientMouseButton button, int x, int y, boolean release) {
        record("sendMouseButton", window, mode, button, x, y, release);
    }

    @Implementation
    protected void native_sendMouseWheel(long ref, short window, int x, int y) {
        record("sendMouseWheel", window, x, y);
    }

    @Implementation
    protected void native_sendScanCode(long ref, short code, boolean extended) {
        record("sendScanCode", code, extended);
    }

    @Implementation
    protected void native_sendHidCode(long ref, short code, boolean extended) {
        record("sendHidCode", code, extended);
    }

    @Implementation
    protected void native_sendUnicode(long ref, int unicode, boolean release) {
        record("sendUnicode", unicode, release);
    }

    @Implementation
    protected void native_sendFlushKeyboard(long ref) {
        record("sendFlushKeyboard");
    }

    @Implementation
    protected void native_sendVirtualKey(long ref, byte key, boolean release) {
        record("sendVirtualKey", key, release);
    }

    @Implementation
    protected void native_sendGamepadButton(long ref, byte id, ShadowClientGamepadButton button, boolean release) {
        record("sendGamepadButton", id, button, release);
    }

    @Implementation
    protected void native_sendGamepadAxis(long ref, byte id, ShadowClientGamepadAxis axis, short value) {
        record("sendGamepadAxis", id, axis, value);
    }

    @Implementation
    protected void native_sendGamepadHat(long ref, byte id, float x, float y) {
        record("sendGamepadHat", id, x, y);
    }

    @Implementation
    protected void native_sendGamepadCompatibilityMode(long ref, boolean enabled) {
        record("sendGamepadCompatibilityMode", enabled);
    }

    @Implementation
    protected void native_sendToggleGamepadToMouse(long ref) {
        record("sendToggleGamepadToMouse");
    }

    @Implementation
    protected void native_setBitrate(long ref, int bitrate) {
        record("setBitrate", bitrate);
    }

    @Implementation
    protected void native_setVideoCodec(long ref, ShadowClientVideoCodec codec) {
        record("setVideoCodec", codec);
    }

    @Implementation
    protected void native_sendAudioOutCodec(long ref, ShadowClientAudioCodec codec) {
        record("sendAudioOutCodec", codec);
    }

    @Implementation
    protected void native_sendStreamingProfile(long ref, ShadowClientStreamingProfile profile) {
        record("sendStreamingProfile", profile);
    }

    @Implementation
    protected void native_sendToggleDynamicBitrate(long ref) {
        record("sendToggleDynamicBitrate");
    }

    @Implementation
    protected void native_sendResolution(long ref, short tag, short width, short height, float refreshRate, float scaling) {
        record("sendResolution", tag, width, height, refreshRate, scaling);
    }

    @Implementation
    protected void native_sendWindowSizeChanged(long ref, short window, float width, float height) {
        record("sendWindowSizeChanged", window, width, height);
    }

    @Implementation
    protected void native_enableClipboardSync(long ref, boolean enable) {
        record("enableClipboardSync", enable);
    }

    @Implementation
    protected void native_enableRecording(long ref, boolean enable) {
        record("enableRecording", enable);
    }

    @Implementation
    protected void native_restartStream(long ref) {
        record("restartStream");
    }

    @Implementation
    protected void native_addScreen(long ref, short tag) {
        record("addScreen", tag);
    }

    @Implementation
    protected void native_removeScreen(long ref, short tag) {
        record("removeScreen", tag);
    }

    @Implementation
    protected void native_openWindow(long ref, short tag) {
        record("openWindow", tag);
    }

    @Implementation
    protected void native_closeWindow(long ref, short tag) {
        record("closeWindow", tag);
    }

    @Implementation
    protected void native_windowFocusGain(long ref, short window) {
        record("windowFocusGain", window);
    }

    @Implementation
    protected void native_windowFocusLost(long ref, short window) {
        record("windowFocusLost", window);
    }

    @Implementation
    protected void native_startDebugInfo(long ref) {
        record("startDebugInfo");
    }

    @Implementation
    protected void native_stopDebugInfo(long ref) {
        record("stopDebugInfo");
    }

    @Implementation
    protected void native_startUpdate(long ref) {
        record("startUpdate");
    }

    @Implementation
    protected void native_startWithoutUpdate(long ref) {
        record("startWithoutUpdate");
    }

    @Implementation
    protected void native_startWithoutRemoteScreen(long ref) {
        record("startWithoutRemoteScreen");
    }

    @Implementation
    protected void native_bypassShadowManager(long ref) {
        record("bypassShadowManager");
    }
}
