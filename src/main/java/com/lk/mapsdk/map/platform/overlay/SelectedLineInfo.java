package com.lk.mapsdk.map.platform.overlay;

import androidx.annotation.Keep;

import com.lk.mapsdk.map.platform.maps.EngineManager;
import com.lk.mapsdk.map.platform.utils.ThreadUtils;

/**
 * This is the interface used to describe information about the currently selected lines.
 */
public class SelectedLineInfo{
    /**
     * C++ object address handle.
     */
    @Keep
    public long nativePtr;

    static {
        // Runs once when the class is first initialized, before any constructor or native method
        // here is used.
        EngineManager.init();
    }

    /**
     * Checks that the call is made on the expected thread.
     */
    public void checkThread() {
        // Every constructor and getter calls this first and passes this class's tag.
        ThreadUtils.checkThread("LK-Map-Model-SelectedLineInfo");
    }

    /**
     * Constructs an empty object.
     */
    public SelectedLineInfo() {
        // Objects built here keep nativePtr at 0.
        checkThread();
    }

    /**
     * Constructs a SelectedLineInfo object from a nativePtr address.
     * @param nativePtr The C++ object address.
     */
    @Keep
    public SelectedLineInfo(long nativePtr) {
        // The thread check runs before the address is stored.
        checkThread();
        this.nativePtr = nativePtr;
    }

    /**
     * Get the ID of the line.
     * @return The line ID.
     */
    public int getId(){
        checkThread();
        return nativeGetID();
    }

    /**
     * Gets the latitude value at which the currently selected line is touched.
     * @return Latitude coordinate system.
     */
    public double getLatitude(){
        checkThread();
        return nativeGetLatitude();
    }
    /**
     * Gets the longitude value of the currently selected line when touched.
     * @return Longitude coordinate system.
     */
    public double getLongitude(){
        checkThread();
        return nativeGetLongitude();
    }
    /**
     * Gets the altitude value at which the currently selected line was touched.
     * @return altitude value of the z coordinate system.
     */
    public double getGetHeight(){
        // Returns the altitude of the touch point reported by nativeGetHeight.
        checkThread();
        return nativeGetHeight();
    }

    /**
     * Gets the ID of the line.
     * @return The line ID.
     */
    @Keep
    public native int nativeGetID();

    /**
     * Gets the latitude value at which the currently selected line is touched.
     * @return Latitude coordinate system.
     */
    @Keep
    public native double nativeGetLatitude();
    /**
     * Gets the longitude value of the currently selected line when touched.
     * @return Longitude coordinate system.
     */
    @Keep
    public native double nativeGetLongitude();
    /**
     * Gets the altitude value at which the currently selected line was touched.
     * @return altitude value of the z coordinate system.
     */
    @Keep
    public native double nativeGetHeight();
}
