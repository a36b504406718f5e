/*
 * Wraps a native weather layer named by a source id and a layer id, and lets callers set its icon
 * path and bounding box. setWeather checks that the box has exactly four values before forwarding
 * both to native code.
 */
package com.lk.mapsdk.map.platform.style.layers;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;

/**
 * weather layer class.
 */

@SuppressWarnings( {"WeakerAccess", "unused"})
public class WeatherLayer extends Layer {

    public static final String TAG = "WeatherLayer";

    // Only the string constructor sets these fields; a layer built from a native handle leaves
    // both null.
    public String mSourceId;
    public String mLayerId;

    @Keep
    public WeatherLayer(String sourceId, String layerId) {
        this.mSourceId = sourceId;
        this.mLayerId = layerId;
        initialize(sourceId, layerId);
    }

    @Keep
    public WeatherLayer(long nativePtr) {
        super(nativePtr);
    }

    @Override
    @Keep
    public native void finalize() throws Throwable;

    @Keep
    private native void initialize(String sourceId, String layerId);

    // A null box becomes four zeros before native code sees it. Any other length, such as a
    // three-element array, is logged and ignored, so the layer is left unchanged.
    public void setWeather(String iconPath, double[] weatherBox) {
        checkThread();
        if (weatherBox == null) {
            weatherBox = new double[4];
        }
        if (weatherBox.length != 4) {
            LKMapSDKLog.e(TAG, "region length must be 4");
            return;
        }
        nativeSetWeather(iconPath, weatherBox);
    }

    @Keep
    private native void nativeSetWeather(String iconPath, double[] weatherBox);

    @NonNull
    public WeatherLayer withProperties(@NonNull PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
