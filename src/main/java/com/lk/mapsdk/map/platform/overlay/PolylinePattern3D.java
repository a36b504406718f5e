package com.lk.mapsdk.map.platform.overlay;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 3D polyline overlay whose lines are drawn with a texture pattern that can flow.
 */
public class PolylinePattern3D extends Polyline3D {
    /**
     * Pattern parameters of a line element.
     */
    public static class PolylinePattern3DOperaParameter {
        /**
         * Texture pattern of the line.
         */
        public BitmapDescriptor pattern;

        /**
         * Flow rate of the texture.
         */
        public float flowRate = 1.0f;

        /**
         * Whether the texture flows.
         */
        public boolean flowEnabled = false;
        /**
         * Whether the texture flows in the reverse direction.
         */
        public boolean flowReversed = false;

        /**
         * Stores whether the texture flows.
         *
         * @param parameter    The parameter object to update.
         * @param flowEnabled  Whether the texture flows.
         * @return The value of flowEnabled
         */
        public static boolean applyFlowEnabled(PolylinePattern3DOperaParameter parameter, boolean flowEnabled) {
            // parameter must not be null. Returns the value just stored, unchanged.
            parameter.flowEnabled = flowEnabled;
            return flowEnabled;
        }

        /**
         * Stores whether the texture flows in the reverse direction.
         *
         * @param parameter      The parameter object to update.
         * @param flowReversed   Whether the texture flows in the reverse direction.
         * @return The value of flowReversed
         */
        public static boolean applyFlowReversed(PolylinePattern3DOperaParameter parameter, boolean flowReversed) {
            parameter.flowReversed = flowReversed;
            return flowReversed;
        }
    }

    /**
     * Pattern parameters of the line elements, keyed by line ID.
     */
    public ConcurrentHashMap patternParameters = new ConcurrentHashMap<Integer, PolylinePattern3DOperaParameter>();

    /**
     * Constructor used by the JNI layer.
     *
     * @param nativePtr The address corresponding to the C++ object.
     */
    @Keep
    public PolylinePattern3D(long nativePtr) {
        // Wraps an existing native object without calling initialize; patternParameters starts
        // empty.
        super(nativePtr);
    }

    /**
     * Initializing elements.
     */
    public PolylinePattern3D() {
        super();
        // super() has already invoked this class's native initialize with the OVERLAY_3D_LINE_ID_
        // prefix. This second call passes the pattern prefix. The thread check runs only after
        // that first call.
        checkThread();
        initialize(getOverlayId("OVERLAY_3D_LINE_PATTERN_ID_"));
    }

    /**
     * This native finalizer replaces the one in Polyline3D for objects of this class.
     */
    @Override
    @Keep
    public native void finalize() throws Throwable;

    /**
     * Initializes the native overlay.
     *
     * @param overlayId The element ID string held by the element object.
     */
    @Override
    @Keep
    public native void initialize(String overlayId);

    /**
     * Set the texture pattern of the line element.
     *
     * @param lineId  The ID of the line that was returned by the add line API.
     * @param pattern Use the specified drawing object as the texture of the line.
     * @return This object.
     */
    public PolylinePattern3D setLinePattern(int lineId, BitmapDescriptor pattern) {
        checkThread();
        // A null descriptor or bitmap only logs, and the engine and cache are left unchanged.
        if (pattern != null && pattern.getBitmap() != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is sent as PNG bytes. PNG is lossless, so Android ignores the quality
            // value 100.
            pattern.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] yourWorldFileData = baos.toByteArray();
            // Unlike the Polyline3D setters, nothing checks that the ID was added. The engine is
            // called and a cache entry is created for any ID.
            nativeSetLinePattern(lineId, yourWorldFileData, yourWorldFileData.length);
            PolylinePattern3DOperaParameter parameter;
            if (patternParameters.containsKey(lineId)) {
                parameter = (PolylinePattern3DOperaParameter) patternParameters.get(lineId);
            } else {
                parameter = new PolylinePattern3DOperaParameter();
            }
            // The descriptor is kept by reference, and getOverlay3dLinePattern returns this same
            // object.
            parameter.pattern = pattern;
            patternParameters.put(lineId, parameter);
        } else {
            LKMapSDKLog.d("PolylinePattern3D", "mLinePattern is null or mLinePattern.getBitmap is null");
        }
        return this;
    }

    /**
     * Whether the texture of the line flows.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @param enable Whether the texture flows.
     * @return This object.
     */
    public PolylinePattern3D setFlowEnabled(int lineId, boolean enable) {
        checkThread();
        // The engine is called for any ID. A new entry keeps the defaults for everything else:
        // pattern null and flowRate 1.0.
        nativeSetFlowEnabled(lineId, enable);
        PolylinePattern3DOperaParameter parameter;
        if (patternParameters.containsKey(lineId)) {
            parameter = (PolylinePattern3DOperaParameter) patternParameters.get(lineId);
        } else {
            parameter = new PolylinePattern3DOperaParameter();
        }
        PolylinePattern3DOperaParameter.applyFlowEnabled(parameter, enable);
        patternParameters.put(lineId, parameter);
        return this;
    }

    /**
     * Sets the texture flow rate of a line.
     *
     * @param lineId   The ID of the line that is returned from the add line API.
     * @param flowRate The rate at which the flow is set.
     * @return This object.
     */
    public PolylinePattern3D setFlowRate(int lineId, float flowRate) {
        checkThread();
        nativeSetFlowRate(lineId, flowRate);
        PolylinePattern3DOperaParameter parameter;
        if (patternParameters.containsKey(lineId)) {
            parameter = (PolylinePattern3DOperaParameter) patternParameters.get(lineId);
        } else {
            parameter = new PolylinePattern3DOperaParameter();
        }
        parameter.flowRate = flowRate;
        patternParameters.put(lineId, parameter);
        return this;
    }

    /**
     * Set whether the texture flows forward or backward. Only applies to lines with a pattern and flow enabled.
     *
     * @param lineId    The ID of the line that is returned from the add line API.
     * @param reversed  Whether the texture flows forward or backward, true means backward.
     * @return This object.
     */
    public PolylinePattern3D setFlowReversed(int lineId, boolean reversed) {
        checkThread();
        // The call is ignored, with no engine call and no log, unless an entry exists with a
        // pattern and flow enabled. setLinePattern and setFlowEnabled(true) must therefore come
        // first.
        if (patternParameters.containsKey(lineId)) {
            PolylinePattern3DOperaParameter parameter = (PolylinePattern3DOperaParameter) patternParameters.get(lineId);
            if (parameter.pattern == null || !parameter.flowEnabled) {
                return this;
            }
            nativeSetFlowReversed(lineId, reversed);
            PolylinePattern3DOperaParameter.applyFlowReversed(parameter, reversed);
        }
        return this;

    }

    /**
     * Gets the texture pattern of the line element.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return The texture pattern.
     */
    public BitmapDescriptor getOverlay3dLinePattern(int lineId) {
        checkThread();
        if (patternParameters.containsKey(lineId)) {
            PolylinePattern3DOperaParameter parameter =  (PolylinePattern3DOperaParameter) patternParameters.get(lineId);
            if (parameter != null) {
                return parameter.pattern;
            } else {
                return null;
            }
        } else {
            LKMapSDKLog.d("PolylinePattern3D", "lineId is not exist");
            return null;
        }
    }

    /**
     * Gets whether the texture of the line element flows.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Whether the texture of the line element flows.
     */
    public boolean getFlowEnabled(int lineId) {
        checkThread();
        PolylinePattern3DOperaParameter parameter;
        if (patternParameters.containsKey(lineId)) {
            // Once an entry exists, the cached value is returned and the engine is not asked. An
            // entry created by getFlowRate or setFlowRate holds the default false here.
            parameter = (PolylinePattern3DOperaParameter) patternParameters.get(lineId);
        } else {
            parameter = new PolylinePattern3DOperaParameter();
            // Only for an ID with no entry is the engine value fetched and cached. Later calls are
            // served from the cache.
            PolylinePattern3DOperaParameter.applyFlowEnabled(parameter, nativeFlowEnabled(lineId));
            patternParameters.put(lineId, parameter);
        }
        return parameter.flowEnabled;
    }

    /**
     * Get the texture flow rate.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return The texture flow rate.
     */
    public float getFlowRate(int lineId) {
        checkThread();
        PolylinePattern3DOperaParameter parameter;
        if (patternParameters.containsKey(lineId)) {
            parameter = (PolylinePattern3DOperaParameter) patternParameters.get(lineId);
        } else {
            parameter = new PolylinePattern3DOperaParameter();
            // Fetched from the engine only when no entry exists. The new entry also fixes
            // flowEnabled at false for getFlowEnabled.
            parameter.flowRate = nativeFlowRate(lineId);
            patternParameters.put(lineId, parameter);
        }
        return parameter.flowRate;
    }

    /**
     * Gets the direction in which the texture flows.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return True if the texture flows backward, false if it flows forward.
     */
    public boolean getFlowReversed(int lineId) {
        checkThread();
        if (patternParameters.containsKey(lineId)) {
            PolylinePattern3DOperaParameter parameter = (PolylinePattern3DOperaParameter) patternParameters.get(lineId);
            // The cached direction is used only while a pattern is set and flow is enabled. In
            // every other case the engine answers.
            if (parameter.pattern == null || !parameter.flowEnabled) {
                return nativeFlowReversed(lineId);
            }
            return parameter.flowReversed;
        } else {
            return nativeFlowReversed(lineId);
        }
    }

    /**
     * Add a line from its coordinates.
     *
     * @param coordinateOfLine Coordinates of the line as latitude, longitude and altitude triples.
     * @return The ID of the added line.
     */
    @Override
    @Keep
    public native int nativeAddLine(double[] coordinateOfLine);

    /**
     * Set whether the texture of the line flows.
     *
     * @param lineId      The ID of the line that is returned from the add line API.
     * @param flowEnabled Whether the texture flows.
     */
    @Keep
    public native void nativeSetFlowEnabled(int lineId, boolean flowEnabled);

    /**
     * Get whether the texture of the line element flows.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Whether the texture of the line element flows.
     */
    @Keep
    public native boolean nativeFlowEnabled(int lineId);

    /**
     * Set the texture pattern of the line.
     *
     * @param lineId          The ID of the line that is returned from the add line API.
     * @param imageData       PNG encoded pattern image.
     * @param imageDataLength Length of the image data.
     */
    @Keep
    public native void nativeSetLinePattern(int lineId, byte[] imageData, int imageDataLength);

    /**
     * Sets the texture flow rate.
     *
     * @param lineId   The ID of the line that is returned from the add line API.
     * @param flowRate The flow rate.
     */
    @Keep
    public native void nativeSetFlowRate(int lineId, float flowRate);

    /**
     * Get the texture flow rate.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return The texture flow rate.
     */
    @Keep
    public native float nativeFlowRate(int lineId);

    /**
     * Set whether the texture flows forward or backward.
     *
     * @param lineId    The ID of the line that is returned from the add line API.
     * @param reversed  Whether the texture flows forward or backward, true means backward.
     */
    @Keep
    public native void nativeSetFlowReversed(int lineId, boolean reversed);

    /**
     * Get whether the texture flows backward.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return True if the texture flows backward.
     */
    @Keep
    public native boolean nativeFlowReversed(int lineId);

    /**
     * Polyline3D's Java methods call these natives through virtual dispatch, so the inherited
     * addLine, setters and removal reach this class's native code.
     */
    @Override
    @Keep
    public native LinePropertyInfo nativeGetLinePropertyInfo(int lineId);

    /**
     * Removal through the inherited removeLine and removeAllLine clears lineParameters only.
     * Entries in patternParameters stay.
     */
    @Override
    @Keep
    public native void nativeRemoveAllLine();

    @Override
    @Keep
    public native void nativeRemoveLine(int lineId);

    @Override
    @Keep
    public native SelectedLineInfo[] nativeSelectedLineInfo();

    @Override
    @Keep
    public native void nativeSetLineColor(int lineId, String color);

    @Override
    @Keep
    public native void nativeSetLineJoin(int lineId, String joinStyle, float miterLimit, float roundLimit);

    @Override
    @Keep
    public native void nativeSetLineLineCap(int lineId, String beginCapType, String endCapType);

    @Override
    @Keep
    public native void nativeSetLineWidth(int lineId, float width);
}
