/*
 * Public handle for a streaming client whose work happens in native code. create returns the
 * private CppProxy, which keeps the native pointer and forwards every operation to a matching
 * native method along with that pointer. The native library must already be loaded, as Shadow's
 * static initializer does; otherwise the first native call throws UnsatisfiedLinkError.
 */
package com.sylemex.shadow.client;

import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ShadowClient {
    // Creation
    public static ShadowClient create(final ClientConfig config) {
        return CppProxy.create(config);
    }

    // Operations

    public abstract void start();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void setVideoView(Surface surface);

    public abstract void removeVideoView();

    public abstract void setCallback(ShadowCallback callback);

    /**
     * Returns a ShadowController proxy produced by native code for this client.
     */
    public abstract ShadowController getController();

    private static final class CppProxy extends ShadowClient
    {
        /**
         * Address of the native object; it stays nonzero for the proxy's whole life and is passed
         * as the first argument of every native call.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejects a zero pointer, so no method ever forwards a null native handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public static native ShadowClient create(ClientConfig config);

        /**
         * getAndSet makes the release happen once, even if this is called explicitly and again
         * from finalize, or from two threads.
         */
        public void _djinni_private_destroy()
        {
            if (!destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }
        /**
         * Garbage collection releases the native object if no one called _djinni_private_destroy
         * first.
         */
        @Override
        protected void finalize() throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void start()
        {
            native_start(this.nativeRef);
        }
        private native void native_start(long _nativeRef);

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
        public void stop()
        {
            native_stop(this.nativeRef);
        }

        @Override
        public void setVideoView(final Surface view)
        {
            native_setVideoView(this.nativeRef, view);
        }

        @Override
        public void removeVideoView()
        {
            native_removeVideoView(this.nativeRef);
        }

        @Override
        public void setCallback(final ShadowCallback callback)
        {
            native_setCallback(this.nativeRef, callback);
        }

        @Override
        public ShadowController getController()
        {
            return native_getController(this.nativeRef);
        }

        private native void nativeDestroy(long nativeRef);
        private native void native_stop(long _nativeRef);
        private native void native_setVideoView(long _nativeRef, Surface view);
        private native void native_removeVideoView(long _nativeRef);
        private native void native_setCallback(long _nativeRef, ShadowCallback callback);
        private native ShadowController native_getController(long _nativeRef);
    }
}
