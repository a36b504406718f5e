package com.lk.mapsdk.map.platform.overlay;

import androidx.annotation.Keep;

import com.lk.mapsdk.map.platform.maps.EngineManager;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.utils.ThreadUtils;

/**
 * This class is used for adding overlays operations.<br>
 */
@Keep
public abstract class Overlay3d {

    public static final String TAG = "LK-Map-Model-Overlay";

    @Keep
    public long nativePtr;

    /**
     * Uses no instance state; the given string is the prefix handed to MapIdCreator, as Point3D
     * does with OVERLAY_3D_POINT_ID.
     */
    public String getOverlayId(String id) {
        return MapIdCreator.createId(id);
    }

    static {
        // Runs once on class load, so every subclass has the engine initialized before its first
        // constructor or native call.
        EngineManager.init();
    }

    /**
     * Subclasses that build a new native object rely on this implicit call to check the thread
     * before their initialize.
     */
    public Overlay3d() {
        //Overlay3d must be set for thread detection
        checkThread();
    }

    /**
     * Get native overlay memory pointer
     */
    public long getNativePtr() {
        return nativePtr;
    }

    @Keep
    public Overlay3d(long nativePtr) {
        //Overlay3d must be set for thread detection
        checkThread();

        this.nativePtr = nativePtr;
    }

    /**
     * Whether the three-dimensional marking is visible
     */
    public boolean getVisible() {
        //Overlay3d must be set for thread detection
        checkThread();

        // Reads the native state on every call; nothing is cached at this level.
        return nativeGetVisible();
    }

    /**
     * Set whether the three-dimensional marking is visible
     */
    public void setVisible(boolean visible) {
        //Overlay3d must be set for thread detection
        checkThread();

        nativeSetVisible(visible);
    }

    public void checkThread() {
        ThreadUtils.checkThread(TAG);
    }

    /**
     * Get overlay ID
     */
    public String getId() {
        //Overlay3d must be set for thread detection
        checkThread();

        return nativeGetId();
    }

    @Keep
    public native boolean nativeGetVisible();

    @Keep
    public native void nativeSetVisible(boolean visible);

    @Keep
    public native String nativeGetId();

}
