/*
 * Defines the controls for a streaming session (callback and control delegate, start and stop,
 * play and pause, a controller, remote control and remote screen) and its only implementation
 * here, the private CppProxy. create hands the config to a native factory that returns the client.
 * Each CppProxy method passes its arguments unchanged to a private native method, with the stored
 * native handle first, so all the behaviour lives on the native side. The native object is
 * released at most once, by _djinni_private_destroy or by the finalizer, and a shared atomic flag
 * guards that release.
 */
package com.sylemex.shadow.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A client that can be used to control streaming sessions
 */
public abstract class ShadowClient {
    public abstract void setCallback(ShadowCallback callback);

    public abstract void setControlInterfaceDelegate(ShadowControlInterfaceDelegate delegate);

    public abstract void start();

    public abstract void stop();

    public abstract void play();

    public abstract void pause();

    public abstract ShadowController getController();

    public abstract void startRemoteControl(String host, short port, String token);

    public abstract void startRemoteScreen(String host, short port, String token);

    /**
     * Create an instance of a client to manage a streaming session
     */
    public static ShadowClient create(ClientConfig config) {
        // The native factory builds the instance; a CppProxy can only hold a nonzero handle,
        // because its constructor rejects zero.
        return CppProxy.create(config);
    }

    public abstract long getNativeReference();

    private static final class CppProxy extends ShadowClient
    {
        /**
         * Handle to the native object, passed as the first argument of every native call; it is
         * set once and is never zero.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here keeps the nonzero rule for nativeRef that every forwarding
            // method relies on.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void _djinni_private_destroy()
        {
            // getAndSet returns the previous value atomically, so only the first caller sees false
            // and frees the native object, whether that caller is explicit code or the finalizer;
            // every later call does nothing.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Runs when the garbage collector reclaims the proxy and frees the native object if it was
         * not freed explicitly, then calls Object's finalizer.
         */
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setCallback(ShadowCallback callback)
        {
            native_setCallback(this.nativeRef, callback);
        }
        private native void native_setCallback(long _nativeRef, ShadowCallback callback);

        @Override
        public void setControlInterfaceDelegate(ShadowControlInterfaceDelegate delegate)
        {
            native_setControlInterfaceDelegate(this.nativeRef, delegate);
        }
        private native void native_setControlInterfaceDelegate(long _nativeRef, ShadowControlInterfaceDelegate delegate);

        @Override
        public void start()
        {
            native_start(this.nativeRef);
        }
        private native void native_start(long _nativeRef);

        @Override
        public void stop()
        {
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public void play()
        {
            native_play(this.nativeRef);
        }
        private native void native_play(long _nativeRef);

        @Override
        public void pause()
        {
            native_pause(this.nativeRef);
        }
        private native void native_pause(long _nativeRef);

        @Override
        public ShadowController getController()
        {
            return native_getController(this.nativeRef);
        }
        private native ShadowController native_getController(long _nativeRef);

        @Override
        public void startRemoteControl(String hashToken, short bindingPort, String pincode)
        {
            // Arguments are passed by position, so the first String, the short and the second
            // String keep the order of the abstract declaration whatever they are called here.
            native_startRemoteControl(this.nativeRef, hashToken, bindingPort, pincode);
        }
        private native void native_startRemoteControl(long _nativeRef, String hashToken, short bindingPort, String pincode);

        @Override
        public void startRemoteScreen(String hashToken, short bindingPort, String pincode)
        {
            native_startRemoteScreen(this.nativeRef, hashToken, bindingPort, pincode);
        }
        private native void native_startRemoteScreen(long _nativeRef, String hashToken, short bindingPort, String pincode);

        @Override
        public long getNativeReference()
        {
            // Returns the value the native side reports rather than the nativeRef field itself.
            return native_getNativeReference(this.nativeRef);
        }
        private native long native_getNativeReference(long _nativeRef);

        public static native ShadowClient create(ClientConfig config);
        /**
         * Called only through the guard in _djinni_private_destroy, so it runs at most once per
         * proxy.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
