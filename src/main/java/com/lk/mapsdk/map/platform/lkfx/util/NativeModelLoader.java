/*
 * Holds a native model loader: construction initializes it from a data path, finalization destroys
 * it, and nativePtr starts at 0.
 */
package com.lk.mapsdk.map.platform.lkfx.util;

import androidx.annotation.Keep;

public class NativeModelLoader {
    @Keep
    public long nativePtr = 0;

    public NativeModelLoader(String dataPath) {
        nativeInitialize(dataPath);
    }

    @Override
    public void finalize() {
        nativeDestroy();
    }

    @Keep
    private native void nativeInitialize(String dataPath);

    @Keep
    private native void nativeDestroy();
}
