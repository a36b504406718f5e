package com.lk.mapsdk.map.platform.overlay;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 3D wall overlay rendered by the native engine.
 */
public class WallOverLay extends Overlay3d {
    /**
     * Constructor used by the JNI layer.
     * @param nativePtr The address corresponding to the C++ object.
     */
    @Keep
    public WallOverLay(long nativePtr) {
        // Wraps an existing native object without calling initialize.
        super(nativePtr);
    }

    /**
     * Initialization element methods.
     */
    public WallOverLay() {
        super();
        // Walls keep no Java-side cache. Every getter below asks the engine directly.
        initialize(getOverlayId("OVERLAY_3D_WALL_ID_"));
    }

    @Override
    @Keep
    public native void finalize() throws Throwable;

    /**
     * Initializes the native overlay.
     * @param overlayId The element ID string held by the element object.
     */
    @Keep
    public native void initialize(String overlayId);

    /**
     * Adds coordinates (latitude, longitude, altitude) to the wall.
     *@param points The coordinates to add.
     *@return This object.
     */
    public WallOverLay addCoordinate3Ds(List<LatLng> points) {
        checkThread();
        // Points are packed as latitude, longitude, altitude triples, so three points give nine
        // doubles. A null list throws here, and an empty list sends an empty array.
        double[] point = new double[points.size() * 3];
        int count = 0;
        for (LatLng coordinate : points) {
            point[count] = coordinate.getLatitude();
            point[count + 1] = coordinate.getLongitude();
            point[count + 2] = coordinate.getAltitude();
            count += 3;
        }
        nativeAddCoordinate3Ds(point);
        return this;
    }

    /**
     * Gets the coordinates (latitude, longitude, altitude) of the wall.
     *@return The coordinates of the wall.
     */
    public List<LatLng> coordinate3Ds() {
        checkThread();
        List<LatLng> points = new ArrayList<>();
        double[] point = nativeCoordinate3Ds();
        // Reads whole triples in the same order as addCoordinate3Ds. The engine array must have a
        // length that is a multiple of 3; for example, 6 values give 2 points.
        for (int count = 0; count < point.length; count += 3) {
            LatLng coordinate = new LatLng();
            coordinate.setLatitude(point[count]);
            coordinate.setLongitude(point[count + 1]);
            coordinate.setAltitude(point[count + 2]);
            points.add(coordinate);
        }
        return points;
    }

    /**
     * Sets the base values of the wall.
     *@param bases The base values.
     *@return This object.
     */
    public WallOverLay setBases(List<Double> bases) {
        checkThread();
        // Each element is unboxed, so a null entry throws a NullPointerException before anything
        // reaches the engine.
        double[] temp = new double[bases.size()];
        for (int i = 0; i < bases.size(); i++) {
            temp[i] = bases.get(i);
        }
        nativeSetBases(temp);
        return this;
    }

    /**
     * Gets the base values of the wall.
     *@return The base values.
     */
    public List<Double> bases() {
        checkThread();
        double[] value = nativeBases();
        List<Double> baseValue = new ArrayList<>();
        for (int i = 0; i < value.length; i++) {
            baseValue.add(value[i]);
        }
        return baseValue;
    }

    /**
     * Removes the coordinates of the wall.
     */
    public void removeCoordinate3Ds() {
        checkThread();
        nativeRemoveCoordinate3Ds();
    }

    /**
     * Load pattern.
     * @param pattern The pattern image.
     * @return This object.
     */
    public WallOverLay setPattern(BitmapDescriptor pattern) {
        checkThread();
        // A null descriptor or bitmap only logs, and the current pattern is left in place.
        if (pattern != null && pattern.getBitmap() != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is sent as PNG bytes. PNG is lossless, so Android ignores the quality
            // value 100.
            pattern.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] yourWorldFileData = baos.toByteArray();
            nativeSetPattern(yourWorldFileData, yourWorldFileData.length);
        } else {
            LKMapSDKLog.d("WallOverLay", "mWallPattern is null or mWallPattern.getBitmap is null");
        }
        return this;
    }


    /**
     * Gets the texture pattern of the wall.
     * @return Texture pattern.
     */
    public BitmapDescriptor wallPattern() {
        checkThread();
        // Built from the Bitmap the engine returns on each call, not from the descriptor that was
        // passed to setPattern.
        return BitmapDescriptorFactory.fromBitmap(nativePattern());
    }


    /**
     * Set the number of vertical tile textures.
     * @param repeatCount Number of texture repeats.
     * @return This object.
     */
    public WallOverLay setVerticalRepeatCount(int repeatCount) {
        checkThread();
        nativeSetVerticalRepeatCount(repeatCount);
        return this;
    }


    /**
     * Gets the number of vertical tile textures.
     * @return Number of texture repeats.
     */
    public int verticalRepeatCount() {
        checkThread();
        return nativeVerticalRepeatCount();
    }

    /**
     * Set whether the texture flows vertically.
     * @param flowVertical Whether the texture flows vertically.
     * @return This object.
     */
    public WallOverLay setFlowVertical(boolean flowVertical) {
        checkThread();
        nativeSetFlowVertical(flowVertical);
        return this;
    }


    /**
     * Gets whether the texture flows vertically.
     * @return Whether the texture flows vertically.
     */
    public boolean flowVertical() {
        checkThread();
        return nativeFlowVertical();
    }

    /**
     * Set whether the texture flows.
     * @param flowEnabled Whether the texture flows.
     * @return This object.
     */
    public WallOverLay setFlowEnabled(boolean flowEnabled) {
        checkThread();
        nativeSetFlowEnabled(flowEnabled);
        return this;
    }


    /**
     * Gets whether the texture flows.
     * @return Whether the texture flows.
     */
    public boolean flowEnabled() {
        checkThread();
        return nativeFlowEnabled();
    }


    /**
     * Sets the texture flow rate.
     * @param flowRate The texture flow rate.
     * @return This object.
     */
    public WallOverLay setFlowRate(float flowRate) {
        checkThread();
        nativeSetFlowRate(flowRate);
        return this;
    }


    /**
     * Gets the texture flow rate.
     * @return Get texture flow rate.
     */
    public float flowRate() {
        checkThread();
        return nativeFlowRate();
    }


    /**
     * Set whether the texture flows backward.
     * @param flowReversed Whether the texture flows backward.
     * @return This object.
     */
    public WallOverLay setFlowReversed(boolean flowReversed) {
        checkThread();
        nativeSetFlowReversed(flowReversed);
        return this;
    }


    /**
     * Gets whether the texture flows backward.
     * @return Get whether the texture flows backward.
     */
    public boolean flowReversed() {
        checkThread();
        return nativeFlowReversed();
    }

    /**
     * Set the color of the wall.
     * @param color The color of the wall.
     * @return This object.
     */
    public WallOverLay setColor(int color) {
        checkThread();
        // Colors cross JNI as RGBA strings. color() converts them back with
        // ColorUtils.rgbaToColor, so it returns the engine's value after that round trip.
        nativeSetColor(ColorUtils.colorToRgbaString(color));
        return this;
    }


    /**
     * Get the color of the wall.
     * @return The color of the wall.
     */
    public int color() {
        checkThread();
        return ColorUtils.rgbaToColor(nativeColor());
    }


    /**
     * Sets the opacity of the wall.
     * @param opacity The opacity.
     * @return This object.
     */
    public WallOverLay setOpacity(float opacity) {
        checkThread();
        nativeSetOpacity(opacity);
        return this;
    }


    /**
     * Gets the opacity of the wall.
     * @return The opacity.
     */
    public float opacity() {
        checkThread();
        return nativeOpacity();
    }



    /**
     * Set the base color of the wall.
     * @param baseColor The base color.
     * @return This object.
     */
    public WallOverLay setBaseColor(int baseColor) {
        checkThread();
        // Converted to an RGBA string the same way as setColor, and baseColor() reverses it.
        nativeSetBaseColor(ColorUtils.colorToRgbaString(baseColor));
        return this;
    }


    /**
     * Get the base color of the wall.
     * @return The base color.
     */
    public int baseColor() {
        checkThread();
        return ColorUtils.rgbaToColor(nativeBaseColor());
    }


    /**
     * Set the base opacity of the wall.
     * @param baseOpacity The base opacity.
     * @return This object.
     */
    public WallOverLay setBaseOpacity(float baseOpacity) {
        checkThread();
        nativeSetBaseOpacity(baseOpacity);
        return this;
    }


    /**
     * Gets the base opacity of the wall.
     * @return The base opacity.
     */
    public float baseOpacity() {
        checkThread();
        return nativeBaseOpacity();
    }

    /**
     * Adds coordinates to the wall.
     * @param points Coordinates as latitude, longitude and altitude triples.
     */
    @Keep
    public native void nativeAddCoordinate3Ds(double[] points);

    /**
     * Set the base values of the wall.
     * @param bases The base values.
     */
    @Keep
    public native void nativeSetBases(double[] bases);

    /**
     * Get the base values of the wall.
     * @return The base values.
     */
    @Keep
    public native double[] nativeBases();

    /**
     * Remove the coordinates of the wall.
     */
    @Keep
    public native void nativeRemoveCoordinate3Ds();

    /**
     * Get the coordinates of the wall.
     * @return Coordinates as latitude, longitude and altitude triples.
     */
    @Keep
    public native double[] nativeCoordinate3Ds();


    /**
     * Set the texture pattern of the wall.
     * @param image PNG encoded pattern image.
     * @param imageDataLength Data length.
     */
    @Keep
    public native void nativeSetPattern(byte[] image, int imageDataLength);

    /**
     * Gets the texture pattern of the wall.
     * @return Texture pattern.
     */
    @Keep
    public native Bitmap nativePattern();


    /**
     * Set the number of vertical tile textures.
     * @param repeatCount Number of texture repeats.
     */
    @Keep
    public native void nativeSetVerticalRepeatCount(int repeatCount);

    /**
     * Gets the number of vertical tile textures.
     * @return Number of texture repeats.
     */
    @Keep
    public native int nativeVerticalRepeatCount();

    /**
     * Set whether the texture flows vertically.
     * @param flowVertical Whether the texture flows vertically.
     */
    @Keep
    public native void nativeSetFlowVertical(boolean flowVertical);

    /**
     * Gets whether the texture flows vertically.
     * @return Whether the texture flows vertically.
     */
    @Keep
    public native boolean nativeFlowVertical();

    /**
     * Set whether the texture flows.
     * @param flowEnabled Whether the texture flows.
     */
    @Keep
    public native void nativeSetFlowEnabled(boolean flowEnabled);

    /**
     * Get whether the texture flows.
     * @return Whether the texture flows.
     */
    @Keep
    public native boolean nativeFlowEnabled();

    /**
     * Sets the texture flow rate.
     * @param flowRate The texture flow rate.
     */
    @Keep
    public native void nativeSetFlowRate(float flowRate);

    /**
     * Gets the texture flow rate.
     * @return Texture flow rate.
     */
    @Keep
    public native float nativeFlowRate();

    /**
     * Set whether the texture flows backward.
     * @param flowReversed Whether the texture flows backward.
     */
    @Keep
    public native void nativeSetFlowReversed(boolean flowReversed);

    /**
     * Get whether the texture flows backward.
     * @return Get whether the texture flows backward.
     */
    @Keep
    public native boolean nativeFlowReversed();


    /**
     * Set the color of the wall.
     * @param color The color as an RGBA string.
     */
    @Keep
    public native void nativeSetColor(String color);

    /**
     * Get the color of the wall.
     * @return The color as an RGBA string.
     */
    @Keep
    public native String nativeColor();

    /**
     * Set the opacity of the wall.
     * @param opacity The opacity.
     */
    @Keep
    public native void nativeSetOpacity(float opacity);

    /**
     * Get the opacity of the wall.
     * @return The opacity.
     */
    @Keep
    public native float nativeOpacity();

    /**
     * Set the base color of the wall.
     * @param baseColor The base color as an RGBA string.
     */
    @Keep
    public native void nativeSetBaseColor(String baseColor);

    /**
     * Get the base color of the wall.
     * @return The base color as an RGBA string.
     */
    @Keep
    public native String nativeBaseColor();

    /**
     * Sets the base opacity of the wall.
     * @param baseOpacity The base opacity.
     */
    @Keep
    public native void nativeSetBaseOpacity(float baseOpacity);

    /**
     * Get the base opacity of the wall.
     * @return The base opacity.
     */
    @Keep
    public native float nativeBaseOpacity();
}
