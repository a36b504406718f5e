package com.lk.mapsdk.map.platform.overlay;

import androidx.annotation.Keep;

import com.lk.mapsdk.map.platform.utils.ThreadUtils;

/**
 * 三维模型观察者事件
 */
public abstract class ModelOverlayObserver {

    @Keep
    public long nativePtr;

    /**
     * Invoke the thread detection of this view, which is used when the user has clear thread rules
     */
    public void checkThread() {
        ThreadUtils.checkThread(TAG);
    }


    private static final String TAG = "LK-Map-Model-Observer";

    /**
     * Wrap an existing native observer instance
     */
    @Keep
    public ModelOverlayObserver(long nativePtr) {
        // Wraps a native observer that already exists; no new native instance is created.
        checkThread();
        this.nativePtr = nativePtr;
    }

    /**
     * Set up native observer instance
     */
    public ModelOverlayObserver()
    {
        checkThread();
        // Passes this Java object to the native side to create its counterpart; setObserver later
        // forwards only nativePtr.
        initialize(this);
    }

    /**
     * Get native model observer memory pointer
     */
    public long getNativePtr() {
        return nativePtr;
    }

    /**
     * Subclasses return the bytes for the named resource.
     */
    public abstract byte[] requestResource(String name);

    @Override
    @Keep
    public native void finalize() throws Throwable;

    @Keep
    private native void initialize(ModelOverlayObserver self);
}
