/*
 * Declares the stream control commands as abstract methods: screens and windows by short tag,
 * keyboard, mouse and gamepad input, codecs, bitrate, resolution, clipboard sync, recording and
 * debug info. Its private nested CppProxy implements every one by passing a stored native handle
 * and the unchanged arguments to a matching native method, and returns the native result where
 * there is one. The handle is released at most once, through _djinni_private_destroy or when the
 * garbage collector finalizes the proxy, and an AtomicBoolean decides which call actually frees
 * it. No Java code here validates arguments or keeps any other state.
 */
package com.sylemex.shadow.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ShadowController {

    public abstract void addScreen(short tag);

    public abstract void bypassShadowManager();

    public abstract void closeWindow(short tag);

    public abstract void enableClipboardSync(boolean enable);

    public abstract void enableRecording(boolean enable);

    public abstract boolean isRunningInEmergencyEnvironment();

    public abstract void openWindow(short tag);

    public abstract void removeScreen(short tag);

    public abstract void restartStream();

    public abstract void sendAudioOutCodec(ShadowClientAudioCodec audioCodec);

    public abstract void sendFlushKeyboard();

    public abstract void sendGamepadAxis(byte gamepadId, ShadowClientGamepadAxis axis, short value);

    public abstract void sendGamepadButton(byte gamepadId, ShadowClientGamepadButton button,boolean release);

    public abstract void sendGamepadCompatibilityMode(boolean enabled);

    public abstract void sendGamepadHat(byte gamepadId, float x, float y);

    public abstract byte sendGamepadPlug(String gamepadName, ShadowClientControllerPower power, ShadowClientControllerType controllerType);

    public abstract void sendGamepadUnplug(byte gamepadId);

    public abstract void sendHidCode(short scanCode, boolean isExtended);

    public abstract void sendMouseButton(short windowId, ShadowClientMouseMode mode, ShadowClientMouseButton button, int x, int y,
            boolean release);

    public abstract void sendMouseMotion(short windowId, ShadowClientMouseMode mode, int x, int y);

    public abstract void sendMouseWheel(short windowId, int x, int y);

    public abstract void sendResolution(short tag, short width, short height, float refreshRate, float scaling);

    public abstract void sendScanCode(short scanCode, boolean isExtended);

    public abstract void sendStreamingProfile(ShadowClientStreamingProfile shadowClientStreamingProfile);

    public abstract void sendToggleDynamicBitrate();

    public abstract void sendToggleGamepadToMouse();

    public abstract void sendUnicode(int unicode, boolean release);

    public abstract void sendVirtualKey(byte gamepadId, boolean release);

    public abstract void sendWindowSizeChanged(short windowId,float width,float height);

    public abstract void setBitrate(int bitrate);

    public abstract void setVideoCodec(ShadowClientVideoCodec videoCodec);

    public abstract void startDebugInfo();

    public abstract void startUpdate();

    public abstract void startWithoutRemoteScreen();

    public abstract void startWithoutUpdate();

    public abstract void stopDebugInfo();

    public abstract void throwCrashHandlerValidationException();

    public abstract void windowFocusGain(short windowId);

    public abstract void windowFocusLost(short windowId);

    /**
     * Binds the abstract API to one native object identified by nativeRef; every override is a
     * one-line forward, so this class adds no checks, locking or error handling of its own.
     */
    private static final class CppProxy extends ShadowController
    {
        /**
         * Handle to the native object, fixed at construction and passed as the first argument of
         * every native call, including nativeDestroy.
         */
        private final long nativeRef;
        /**
         * Becomes true on the first destroy attempt and never goes back to false, which is what
         * limits nativeDestroy to one run.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused with a RuntimeException, so every constructed proxy carries
            // a nonzero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Called only from _djinni_private_destroy, behind the flag, so for a given proxy it runs
         * at most once.
         */
        private native void nativeDestroy(long nativeRef);
        /**
         * Being public, it lets a holder release the native object at a chosen moment instead of
         * waiting for finalize; it may be called repeatedly and from several threads, and only the
         * first call does any work.
         */
        public void _djinni_private_destroy()
        {
            // getAndSet is one atomic step that returns the old value and stores true. The first
            // call gets false and destruction proceeds, and every later call gets true, so two
            // racing threads cannot both reach nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        public void addScreen(short tag)
        {
            // Like every override below, it reads nativeRef and hands it, followed by the caller's
            // arguments in their original order, to the native method of the same name with a
            // native_ prefix.
            native_addScreen(this.nativeRef, tag);
        }

        /**
         * With the standard JNI name lookup this binds to
         * Java_com_sylemex_shadow_core_ShadowController_00024CppProxy_native_1addScreen. The '$' of
         * the nested class becomes _00024 and '_' becomes _1. Renaming the package, class or
         * method breaks the link with UnsatisfiedLinkError, and changing parameter types leaves
         * them out of step with the native function.
         */
        private native void native_addScreen(long _nativeRef, short tag);

        @Override
        public void bypassShadowManager()
        {
            native_bypassShadowManager(this.nativeRef);
        }

        /**
         * Each native_ declaration takes the long handle first, then the Java method's parameters
         * with the same types, and the JNI naming rule noted on native_addScreen applies to all of
         * them.
         */
        private native void native_bypassShadowManager(long _nativeRef);

        @Override
        public void closeWindow(short tag)
        {
            native_closeWindow(this.nativeRef, tag);
        }

        private native void native_closeWindow(long _nativeRef, short tag);

        @Override
        public void enableClipboardSync(boolean enable)
        {
            native_enableClipboardSync(this.nativeRef, enable);
        }

        private native void native_enableClipboardSync(long _nativeRef, boolean enable);

        @Override
        public void enableRecording(boolean enable)
        {
            native_enableRecording(this.nativeRef, enable);
        }

        private native void native_enableRecording(long _nativeRef, boolean enable);

        @Override
        protected void finalize() throws Throwable {
            // Runs the same guarded release as an explicit call, so an object already destroyed by
            // hand is skipped here, and one that was never destroyed by hand is still freed once
            // collected.
            _djinni_private_destroy();
            // The superclass finalize runs only after the native release; if nativeDestroy throws,
            // it is skipped.
            super.finalize();
        }

        @Override
        public boolean isRunningInEmergencyEnvironment()
        {
            // Returns the native boolean as is; Java adds no caching, so each call reaches native
            // code.
            return native_isRunningInEmergencyEnvironment(this.nativeRef);
        }

        private native boolean native_isRunningInEmergencyEnvironment(long _nativeRef);

        @Override
        public void openWindow(short tag)
        {
            native_openWindow(this.nativeRef, tag);
        }

        private native void native_openWindow(long _nativeRef, short tag);

        @Override
        public void removeScreen(short tag)
        {
            native_removeScreen(this.nativeRef, tag);
        }

        private native void native_removeScreen(long _nativeRef, short tag);

        @Override
        public void restartStream()
        {
            native_restartStream(this.nativeRef);
        }

        private native void native_restartStream(long _nativeRef);

        @Override
        public void sendAudioOutCodec(ShadowClientAudioCodec audioCodec)
        {
            // The enum is passed as an object reference, not as an ordinal or int, so the native
            // side receives the ShadowClientAudioCodec constant itself; a null argument is passed
            // through unchecked as well.
            native_sendAudioOutCodec(this.nativeRef, audioCodec);
        }

        private native void native_sendAudioOutCodec(long _nativeRef, ShadowClientAudioCodec audioCodec);

        @Override
        public void sendFlushKeyboard()
        {
            native_sendFlushKeyboard(this.nativeRef);
        }

        private native void native_sendFlushKeyboard(long _nativeRef);

        @Override
        public void sendGamepadAxis(byte gamepadId, ShadowClientGamepadAxis axis, short value)
        {
            // gamepadId is a signed byte, so values above 127 arrive as negatives; the axis value
            // is a short, from -32768 to 32767.
            native_sendGamepadAxis(this.nativeRef, gamepadId, axis, value);
        }

        private native void native_sendGamepadAxis(long _nativeRef, byte gamepadId, ShadowClientGamepadAxis axis, short value);

        @Override
        public void sendGamepadButton(byte gamepadId, ShadowClientGamepadButton button, boolean release)
        {
            native_sendGamepadButton(this.nativeRef, gamepadId, button, release);
        }

        private native void native_sendGamepadButton(long _nativeRef, byte gamepadId, ShadowClientGamepadButton button, boolean release);

        @Override
        public void sendGamepadCompatibilityMode(boolean enabled)
        {
            native_sendGamepadCompatibilityMode(this.nativeRef, enabled);
        }

        private native void native_sendGamepadCompatibilityMode(long _nativeRef, boolean enabled);

        @Override
        public void sendGamepadHat(byte gamepadId, float x, float y)
        {
            // The hat position is sent as two floats, x and y, rather than as an enum or bitmask.
            native_sendGamepadHat(this.nativeRef, gamepadId, x, y);
        }

        private native void native_sendGamepadHat(long _nativeRef, byte gamepadId, float x, float y);

        @Override
        public byte sendGamepadPlug(String gamepadName, ShadowClientControllerPower power, ShadowClientControllerType controllerType)
        {
            // Hands back the native byte result untouched; it has the same type as the gamepadId
            // parameter of the other gamepad methods.
            return native_sendGamepadPlug(this.nativeRef, gamepadName, power, controllerType);
        }

        private native byte native_sendGamepadPlug(long _nativeRef, String gamepadName, ShadowClientControllerPower power, ShadowClientControllerType controllerType);

        @Override
        public void sendGamepadUnplug(byte gamepadId)
        {
            native_sendGamepadUnplug(this.nativeRef, gamepadId);
        }

        private native void native_sendGamepadUnplug(long _nativeRef, byte gamepadId);

        @Override
        public void sendHidCode(short scanCode, boolean isExtended)
        {
            // sendHidCode and sendScanCode have the same short-plus-boolean shape but call
            // separate native methods.
            native_sendHidCode(this.nativeRef, scanCode, isExtended);
        }

        private native void native_sendHidCode(long _nativeRef, short scanCode, boolean isExtended);

        @Override
        public void sendMouseButton(short windowId,ShadowClientMouseMode mode , ShadowClientMouseButton button, int x, int y, boolean release)
        {
            // Argument order is windowId, mode, button, x, y, release here and in the native
            // declaration; swapping x and y on either side would still compile, since both are
            // int.
            native_sendMouseButton(this.nativeRef, windowId, mode, button, x, y, release);
        }

        private native void native_sendMouseButton(long _nativeRef, short windowId, ShadowClientMouseMode mode, ShadowClientMouseButton button, int x, int y,
                boolean release);

        @Override
        public void sendMouseMotion(short windowId, ShadowClientMouseMode mode, int x, int y)
        {
            // Uses the same window, mode and coordinate order as sendMouseButton, without the
            // button or release flag.
            native_sendMouseMotion(this.nativeRef, windowId, mode, x, y);
        }

        private native void native_sendMouseMotion(long _nativeRef, short windowId, ShadowClientMouseMode mode, int x, int y);

        @Override
        public void sendMouseWheel(short windowId, int x, int y)
        {
            native_sendMouseWheel(this.nativeRef, windowId, x, y);
        }

        private native void native_sendMouseWheel(long _nativeRef, short windowId, int x, int y);

        @Override
        public void sendResolution(short tag, short width, short height, float refreshRate, float scaling)
        {
            // Width and height are shorts, so a size above 32767 cannot be expressed; refresh rate
            // and scaling pass as floats.
            native_sendResolution(this.nativeRef, tag, width, height, refreshRate, scaling);
        }

        private native void native_sendResolution(long _nativeRef, short tag, short width, short height, float refreshRate, float scaling);

        @Override
        public void sendScanCode(short scanCode, boolean isExtended)
        {
            native_sendScanCode(this.nativeRef, scanCode, isExtended);
        }

        private native void native_sendScanCode(long _nativeRef, short scanCode, boolean isExtended);

        @Override
        public void sendStreamingProfile(ShadowClientStreamingProfile shadowClientStreamingProfile)
        {
            native_sendStreamingProfile(this.nativeRef, shadowClientStreamingProfile);
        }

        private native void native_sendStreamingProfile(long _nativeRef, ShadowClientStreamingProfile shadowClientStreamingProfile);

        @Override
        public void sendToggleDynamicBitrate()
        {
            native_sendToggleDynamicBitrate(this.nativeRef);
        }

        private native void native_sendToggleDynamicBitrate(long _nativeRef);

        @Override
        public void sendToggleGamepadToMouse()
        {
            native_sendToggleGamepadToMouse(this.nativeRef);
        }

        private native void native_sendToggleGamepadToMouse(long _nativeRef);

        @Override
        public void sendUnicode(int unicode, boolean release)
        {
            // Takes an int rather than a char, so values above 0xFFFF can be passed in one call,
            // together with a release flag.
            native_sendUnicode(this.nativeRef, unicode, release);
        }

        private native void native_sendUnicode(long _nativeRef, int unicode, boolean release);

        @Override
        public void sendVirtualKey(byte gamepadId, boolean release)
        {
            native_sendVirtualKey(this.nativeRef, gamepadId, release);
        }

        private native void native_sendVirtualKey(long _nativeRef, byte gamepadId, boolean release);

        @Override
        public void sendWindowSizeChanged(short windowId,float width,float height)
        {
            // Unlike the other window methods, the new size is given as floats, not shorts.
            native_sendWindowSizeChanged(this.nativeRef,windowId,width,height);
        }

        /**
         * The handle parameter here is named nativeRef instead of _nativeRef; JNI binds by method
         * name and type signature only, so parameter names make no difference.
         */
        private native void native_sendWindowSizeChanged(long nativeRef,short windowId,float width,float height);

        @Override
        public void setBitrate(int bitrate)
        {
            // The int is forwarded with no range check on the Java side.
            native_setBitrate(this.nativeRef, bitrate);
        }

        private native void native_setBitrate(long _nativeRef, int bitrate);

        @Override
        public void setVideoCodec(ShadowClientVideoCodec videoCodec)
        {
            native_setVideoCodec(this.nativeRef, videoCodec);
        }

        private native void native_setVideoCodec(long _nativeRef, ShadowClientVideoCodec videoCodec);

        @Override
        public void startDebugInfo()
        {
            native_startDebugInfo(this.nativeRef);
        }

        private native void native_startDebugInfo(long _nativeRef);

        @Override
        public void startUpdate()
        {
            native_startUpdate(this.nativeRef);
        }

        private native void native_startUpdate(long _nativeRef);

        @Override
        public void startWithoutRemoteScreen()
        {
            native_startWithoutRemoteScreen(this.nativeRef);
        }

        private native void native_startWithoutRemoteScreen(long _nativeRef);

        @Override
        public void startWithoutUpdate()
        {
            native_startWithoutUpdate(this.nativeRef);
        }

        private native void native_startWithoutUpdate(long _nativeRef);

        @Override
        public void stopDebugInfo()
        {
            native_stopDebugInfo(this.nativeRef);
        }

        private native void native_stopDebugInfo(long _nativeRef);

        @Override
        public void throwCrashHandlerValidationException()
        {
            // Nothing here catches exceptions, so a Java exception left pending by the native call
            // is thrown from this method when it returns.
            native_throwCrashHandlerValidationException(this.nativeRef);
        }

        private native void native_throwCrashHandlerValidationException(long _nativeRef);

        @Override
        public void windowFocusGain(short windowId)
        {
            // windowFocusGain and windowFocusLost take the same short windowId and differ only in
            // which native method they call.
            native_windowFocusGain(this.nativeRef,windowId);
        }

        private native void native_windowFocusGain(long nativeRef,short windowId);

        @Override
        public void windowFocusLost(short windowId)
        {
            native_windowFocusLost(this.nativeRef,windowId);
        }

        private native void native_windowFocusLost(long nativeRef,short windowId);
    }
}
