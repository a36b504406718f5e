/*
 * Wraps a native effects environment: construction initializes the native side, initFXEnv then
 * sets up environment and renderer and builds a model loader from a data path, and finalization
 * destroys it.
 */
package com.lk.mapsdk.map.platform.lkfx.core;

import androidx.annotation.Keep;

import com.lk.mapsdk.map.platform.lkfx.util.NativeModelLoader;

public class NativeFXEnv {
    @Keep
    public long nativePtr = 0;
    @Keep
    public NativeModelLoader modelLoader;

    public NativeFXEnv() {
        nativeInitialize();
    }

    public void initFXEnv(String dataPath) {
        initEnv();
        initRender();
        // Runs after initEnv and initRender; modelLoader stays null until initFXEnv is called.
        modelLoader = createModelLoader(dataPath);
    }

    @Override
    public void finalize() {
        nativeDestroy();
    }

    @Keep
    private native void nativeInitialize();

    @Keep
    private native void nativeDestroy();

    @Keep
    private native void initEnv();

    @Keep
    private native void initRender();

    @Keep
    private native NativeModelLoader createModelLoader(String dataPath);
}
