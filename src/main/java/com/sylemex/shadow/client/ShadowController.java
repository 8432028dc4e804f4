/*
 * Sends input and commands to a running stream: mouse, keyboard, gamepad, bitrate, codec, app and
 * game launch, and updater start. The private CppProxy holds a native pointer, and each override
 * hands its arguments unchanged to a native method, with that pointer as the first argument; no
 * Java-side checks happen. Callers get instances from ShadowClient.getController, because the
 * proxy class and its constructor are private and only native code builds one. An AtomicBoolean
 * guards the release, so the native object is freed once.
 */
package com.sylemex.shadow.client;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ShadowController {
    // Operations

    public abstract void executeApp(ShadowClientExecutableApp application, String startPageArgument);

    public abstract void restartStream();

    /**
     * value is a signed 16-bit short, from -32768 to 32767, and the native side receives it as is.
     */
    public abstract void sendGamepadAxis(byte gamepadIndex,
                                         ShadowClientGamepadAxis axis,
                                         short value);

    /**
     * isPressed is true for a press and false for a release; the button enum is forwarded as an
     * object, not as an ordinal.
     */
    public abstract void sendGamepadButton(byte gamepadIndex,
                                           ShadowClientGamepadButton buttonIndex,
                                           boolean isPressed);

    /**
     * Both value and direction are floats forwarded unchanged to native code.
     */
    public abstract void sendGamepadHat(byte gamepadId, float value, float direction);

    /**
     * isConnected true reports a gamepad attached at gamepadIndex, and false reports it removed.
     */
    public abstract void sendGamepadStateChanged(byte gamepadIndex, boolean isConnected);

    /**
     * Pairs the button change with a position interpreted according to mode, either RELATIVE or
     * ABSOLUTE.
     */
    public abstract void sendMouseButton(ShadowClientMouseMode mode,
                                         ShadowClientMouseButton clickType,
                                         int xPosition,
                                         int yPosition,
                                         boolean isPressed);

    public abstract void sendMouseMotion(ShadowClientMouseMode mode, int xPosition, int yPosition);

    /**
     * xAxis and yAxis carry the horizontal and vertical wheel amounts as ints, forwarded
     * unchanged.
     */
    public abstract void sendMouseWheel(int xAxis, int yAxis);

    /**
     * scanCode is a short, and pressDown separates press from release, so one keystroke takes two
     * calls: true, then false.
     */
    public abstract void sendScanCode(short scanCode, boolean pressDown);

    /**
     * unicodeChar is an int so it can carry a code point above 0xFFFF, such as 0x1F600, which a
     * single Java char cannot hold.
     */
    public abstract void sendUnicode(int unicodeChar, boolean isDown);

    /**
     * virtualKeyCode is a signed byte, so codes above 127 must be passed as their negative byte
     * value, for example 0xA0 as -96.
     */
    public abstract void sendVirtualKey(byte virtualKeyCode, boolean isDown);

    /**
     * The int is forwarded unchanged; no range check happens on the Java side.
     */
    public abstract void setBitrate(int bitrateInMbps);

    public abstract void setVideoCodec(ShadowClientVideoCodec videoCodec);

    /**
     * The two strings are forwarded by position, so the override's names gameTitleId and
     * gameInstallDirectory refer to gameId and argument here.
     */
    public abstract void startGame(ShadowClientGameProvider provider, String gameId, String argument);

    public abstract void startUpdate();

    public abstract void startWithoutUpdate();

    /**
     * As with startGame, the strings go to native code by position; the override calls them
     * gameTitleId and args.
     */
    public abstract void stopGame(ShadowClientGameProvider provider, String gameId, String argument);

    private static final class CppProxy extends ShadowController
    {
        /**
         * Native object address, never zero after construction and passed first to every native
         * method.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero address so no later call passes a null handle to native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet lets exactly one caller, explicit or finalize, reach nativeDestroy.
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Frees the native side during garbage collection if it was not destroyed earlier.
         */
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void executeApp(ShadowClientExecutableApp application, String startPageArgument)
        {
            native_executeApp(this.nativeRef, application, startPageArgument);
        }
        private native void native_executeApp(long _nativeRef, ShadowClientExecutableApp application, String startPageArgument);

        @Override
        public void restartStream()
        {
            native_restartStream(this.nativeRef);
        }
        private native void native_restartStream(long _nativeRef);

        @Override
        public void sendGamepadAxis(byte gamepadIndex, ShadowClientGamepadAxis axisIndex, short value)
        {
            native_sendGamepadAxis(this.nativeRef, gamepadIndex, axisIndex, value);
        }
        private native void native_sendGamepadAxis(long _nativeRef, byte gamepadIndex, ShadowClientGamepadAxis axisIndex, short value);

        @Override
        public void sendGamepadButton(byte gamepadIndex, ShadowClientGamepadButton buttonIndex, boolean isPressed)
        {
            native_sendGamepadButton(this.nativeRef, gamepadIndex, buttonIndex, isPressed);
        }
        private native void native_sendGamepadButton(long _nativeRef, byte gamepadIndex, ShadowClientGamepadButton buttonIndex, boolean isPressed);

        @Override
        public void sendGamepadHat(byte gamepadId, float value, float direction)
        {
            native_sendGamepadHat(this.nativeRef, gamepadId, value, direction);
        }
        private native void native_sendGamepadHat(long _nativeRef, byte gamepadId, float value, float direction);

        @Override
        public void sendGamepadStateChanged(byte gamepadIndex, boolean isConnected)
        {
            native_sendGamepadStateChanged(this.nativeRef, gamepadIndex, isConnected);
        }
        private native void native_sendGamepadStateChanged(long _nativeRef, byte gamepadIndex, boolean isConnected);

        @Override
        public void sendMouseButton(ShadowClientMouseMode mode, ShadowClientMouseButton clickType, int xPosition, int yPosition, boolean isPressed)
        {
            native_sendMouseButton(this.nativeRef, mode, clickType, xPosition, yPosition, isPressed);
        }
        private native void native_sendMouseButton(long _nativeRef, ShadowClientMouseMode mode, ShadowClientMouseButton clickType, int xPosition, int yPosition, boolean isPressed);

        @Override
        public void sendMouseMotion(ShadowClientMouseMode mode, int xPosition, int yPosition)
        {
            native_sendMouseMotion(this.nativeRef, mode, xPosition, yPosition);
        }
        private native void native_sendMouseMotion(long _nativeRef, ShadowClientMouseMode mode, int xPosition, int yPosition);

        @Override
        public void sendMouseWheel(int xAxis, int yAxis)
        {
            native_sendMouseWheel(this.nativeRef, xAxis, yAxis);
        }
        private native void native_sendMouseWheel(long _nativeRef, int xAxis, int yAxis);

        @Override
        public void sendScanCode(short scanCode, boolean pressDown)
        {
            native_sendScanCode(this.nativeRef, scanCode, pressDown);
        }
        private native void native_sendScanCode(long _nativeRef, short scanCode, boolean pressDown);

        @Override
        public void sendUnicode(int unicodeChar, boolean isDown)
        {
            native_sendUnicode(this.nativeRef, unicodeChar, isDown);
        }
        private native void native_sendUnicode(long _nativeRef, int unicodeChar, boolean isDown);

        @Override
        public void sendVirtualKey(byte virtualKeyCode, boolean isDown)
        {
            native_sendVirtualKey(this.nativeRef, virtualKeyCode, isDown);
        }
        private native void native_sendVirtualKey(long _nativeRef, byte virtualKeyCode, boolean isDown);

        @Override
        public void setBitrate(int bitrateInMbps)
        {
            native_setBitrate(this.nativeRef, bitrateInMbps);
        }
        private native void native_setBitrate(long _nativeRef, int bitrateInMbps);

        @Override
        public void setVideoCodec(ShadowClientVideoCodec videoCodec)
        {
            native_setVideoCodec(this.nativeRef, videoCodec);
        }
        private native void native_setVideoCodec(long _nativeRef, ShadowClientVideoCodec videoCodec);

        @Override
        public void startGame(ShadowClientGameProvider provider, String gameTitleId, String gameInstallDirectory)
        {
            native_startGame(this.nativeRef, provider, gameTitleId, gameInstallDirectory);
        }
        private native void native_startGame(long _nativeRef, ShadowClientGameProvider provider, String gameTitleId, String gameInstallDirectory);

        @Override
        public void startUpdate()
        {
            native_startUpdate(this.nativeRef);
        }
        private native void native_startUpdate(long _nativeRef);

        @Override
        public void startWithoutUpdate()
        {
            native_startWithoutUpdate(this.nativeRef);
        }
        private native void native_startWithoutUpdate(long _nativeRef);

        @java.lang.Override
        public void stopGame(ShadowClientGameProvider provider, String gameTitleId, String args) {
            native_stopGame(this.nativeRef, provider, gameTitleId, args);
        }

        private native void native_stopGame(long nativeRef, ShadowClientGameProvider provider, String gameTitleId, String args);

        private native void nativeDestroy(long nativeRef);
    }
}
