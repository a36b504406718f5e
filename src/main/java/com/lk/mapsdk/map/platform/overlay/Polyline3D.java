package com.lk.mapsdk.map.platform.overlay;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 3D polyline overlay that keeps the parameters of each line next to the native engine state.
 */
public class Polyline3D extends Overlay3d {
    /**
     * Constructor used by the JNI layer.
     *
     * @param nativePtr The address corresponding to the C++ object.
     */
    @Keep
    public Polyline3D(long nativePtr) {
        // Wraps a native object that already exists. Unlike the no-argument constructor it does
        // not call initialize, and lineParameters starts empty, so the per-line getters and
        // setters report "lineId is not exist" for lines the engine already holds until they are
        // added through addLine.
        super(nativePtr);
    }

    /**
     * Shape parameters of a line element.
     */
    public class Polyline3DOperaParameter {
        /**
         * Shape set used to store line elements
         */
        public List<LatLng> points;
        /**
         * Line width
         */
        public float width;

        /**
         * Used to store rounded corner ratio values for line elements
         */
        public float roundLimit;

        /**
         * Color of the line element.
         */
        @ColorInt
        public int color = Color.WHITE;

        /** 
         * Start cap type of the line element
         */
        public String beginCapType = "round";

        /** 
         * End cap type of the line element
         */
        public String endCapType = "round";

        /**
         * Bend corners
         */
        public String joinStyle = "round";

        /**
         * Acute angle control parameter in case of beveling
         */
        public float miterLimit = 10.0f;
    }

    /**
     * Parameters of the line elements, keyed by line ID.
     */
    public ConcurrentHashMap lineParameters = new ConcurrentHashMap<Integer, Polyline3DOperaParameter>();

    /**
     * Initializing elements.
     */
    public Polyline3D() {
        // The base constructor runs first. initialize is overridden in PolylinePattern3D, so when
        // that subclass is built this call already reaches its native initialize with the
        // OVERLAY_3D_LINE_ID_ prefix.
        super();
        initialize(getOverlayId("OVERLAY_3D_LINE_ID_"));
    }

    @Override
    @Keep
    public native void finalize() throws Throwable;

    /**
     * Initializes the native overlay.
     *
     * @param overlayId The element ID string held by the element object.
     */
    @Keep
    public native void initialize(String overlayId);

    /**
     * Get the line color.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Returns the color of the line element.
     */
    public int getLineColor(int lineId) {
        // The per-line getters read only the Java-side cache, never the engine. An unknown ID logs
        // and returns 0, which cannot be told apart from a stored fully transparent color.
        if (lineParameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter;
            // A ConcurrentHashMap never stores null values, so this branch only runs if another
            // thread removed the entry between containsKey and get. A parameter object with
            // defaults is then put back under the ID, and the same pattern repeats in the other
            // getters and setters.
            if (lineParameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                lineParameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
            }
            return parameter.color;
        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
            return 0;
        }
    }

    /**
     * Gets the start border type of the line.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Returns the start border type identified in the lineCap configuration.
     */
    public String getBeginLineCapType(int lineId) {
        // An unknown ID logs and returns null rather than the "round" default.
        checkThread();
        if (lineParameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter;
            if (lineParameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                lineParameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
            }
            return parameter.beginCapType;
        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
            return null;
        }

    }

    /**
     * Get the end border type of the line.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Returns the end border type identified in the lineCap configuration.
     */
    public String getEndLineCapType(int lineId) {
        if (lineParameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter;
            if (lineParameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                lineParameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
            }
            return parameter.endCapType;
        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
            return null;
        }
    }

    /**
     * Gets the bending angle configuration of the line.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return The corner configuration defined in lineJoin.
     */
    public String getJoinStyle(int lineId) {
        if (lineParameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter;
            if (lineParameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                lineParameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
            }
            return parameter.joinStyle;
        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
            return null;
        }
    }

    /**
     * Gets the miter limit of the line join.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Angle parameters defined in lineJoin.
     */
    public float getMiterLimit(int lineId) {
        if (lineParameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter;
            if (lineParameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                lineParameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
            }
            // The result is 10.0 for a known line until setLineJoin is called, and 0 for an
            // unknown ID.
            return parameter.miterLimit;
        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
            return 0f;
        }
    }

    /**
     * Get the point (longitude, latitude, altitude) set of the line.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Returns the LatLng point set of the line.
     */
    public List<LatLng> getPoints(int lineId) {
        if (lineParameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter;
            if (lineParameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                lineParameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
            }
            // Returns the list that was passed to addLine, not a copy. Later changes to that list
            // show up here but are never sent to the engine.
            return parameter.points;
        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
            return null;
        }
    }

    /**
     * Get the width of the line.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Returns the width of the line.
     */
    public float getLineWidth(int lineId) {
        if (lineParameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter;
            if (lineParameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                lineParameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
            }
            // This stays 0 until setLineWidth is called, whatever width the engine draws with.
            return parameter.width;
        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
            return 0f;
        }
    }

    /**
     * The round limit of the line join.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return The angle parameter defined in lineJoin.
     */
    public float getRoundLimit(int lineId) {
        if (lineParameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter;
            if (lineParameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                lineParameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
            }
            // This stays 0 until setLineJoin is called.
            return parameter.roundLimit;
        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
            return 0f;
        }
    }

    /**
     * Gets information about the currently selected line.
     *
     * @return Returns information about the currently selected line.
     */
    public SelectedLineInfo[] getSelectedLineInformation() {
        checkThread();
        return nativeSelectedLineInfo();
    }

    /**
     * Adds a line made of the given points.
     *
     * @param points Points of the line (latitude, longitude, altitude).
     * @return The ID of the added line.
     */
    public int addLine(List<LatLng> points) {
        checkThread();
        // Each point becomes a latitude, longitude, altitude triple in that order. For example,
        // two points give {lat0, lon0, alt0, lat1, lon1, alt1}, length 6. A null list throws here,
        // and an empty list sends an empty array to the engine.
        double[] coordinateOfLine = new double[points.size() * 3];
        int count = 0;
        for (LatLng point : points) {
            coordinateOfLine[count] = point.getLatitude();
            coordinateOfLine[count + 1] = point.getLongitude();
            coordinateOfLine[count + 2] = point.getAltitude();
            count += 3;
        }
        // The engine assigns the ID. The map entry made under it is what the setters check, so
        // only lines added through this method can be changed by them. If the engine returns an ID
        // that is already in the map, its cached values are replaced with defaults.
        int lineIds = nativeAddLine(coordinateOfLine);
        Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
        // Stored by reference; the coordinates sent to the engine were copied into the array
        // above.
        parameter.points = points;
        lineParameters.put(lineIds, parameter);
        return lineIds;
    }

    /**
     * Get line-related properties.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Returns the attribute information of the line.
     */
    public LinePropertyInfo getLinePropertyInfo(int lineId) {
        checkThread();
        return nativeGetLinePropertyInfo(lineId);
    }

    /**
     * Sets the color of the line.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @param color  The color of the line.
     * @return This object.
     */
    public Polyline3D setLineColor(int lineId, int color) {
        checkThread();
        if (lineParameters.containsKey(lineId)) {
            // The engine is updated before the cache, and the color crosses JNI as an RGBA string.
            // For an unknown ID both steps are skipped and the call only logs.
            nativeSetLineColor(lineId, ColorUtils.colorToRgbaString(color));
            if (lineParameters.get(lineId) == null) {
                Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
                parameter.color = color;
                lineParameters.put(lineId, parameter);
            } else {
                ((Polyline3DOperaParameter) lineParameters.get(lineId)).color = color;
            }
        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
        }

        return this;
    }

    /**
     * Set the start and end border types of the line.
     *
     * @param lineId       The ID of the line that is returned from the add line API.
     * @param beginCapType Start border type, identified in the lineCap configuration.
     * @param endCapType   End border type, identified in the lineCap configuration.
     * @return This object.
     */
    public Polyline3D setLineLineCap(int lineId, String beginCapType, String endCapType) {
        checkThread();
        if (lineParameters.containsKey(lineId)) {
            // Cap types are passed on and cached exactly as given, with no check against the
            // lineCap values.
            nativeSetLineLineCap(lineId, beginCapType, endCapType);
            if (lineParameters.get(lineId) == null) {
                Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
                parameter.beginCapType = beginCapType;
                parameter.endCapType = endCapType;
                lineParameters.put(lineId, parameter);
            } else {
                Polyline3DOperaParameter parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
                parameter.beginCapType = beginCapType;
                parameter.endCapType = endCapType;
            }

        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
        }

        return this;
    }

    /**
     * Sets the bending angle configuration of the line.
     *
     * @param lineId     The ID of the line that is returned from the add line API.
     * @param joinStyle  The join style of the line.
     * @param miterLimit The miter limit of the join.
     * @param roundLimit The round limit of the join.
     * @return This object.
     */
    public Polyline3D setLineJoin(int lineId, String joinStyle, float miterLimit, float roundLimit) {
        checkThread();
        if (lineParameters.containsKey(lineId)) {
            // All three join values are replaced together, so callers changing one must pass the
            // current values of the other two.
            nativeSetLineJoin(lineId, joinStyle, miterLimit, roundLimit);
            if (lineParameters.get(lineId) == null) {
                Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
                parameter.joinStyle = joinStyle;
                parameter.miterLimit = miterLimit;
                parameter.roundLimit = roundLimit;
                lineParameters.put(lineId, parameter);
            } else {
                Polyline3DOperaParameter parameter = (Polyline3DOperaParameter) lineParameters.get(lineId);
                parameter.joinStyle = joinStyle;
                parameter.miterLimit = miterLimit;
                parameter.roundLimit = roundLimit;
            }

        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
        }

        return this;
    }

    /**
     * Sets the width of the line.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @param width  The line width to set.
     * @return This object.
     */
    public Polyline3D setLineWidth(int lineId, float width) {
        checkThread();
        if (lineParameters.containsKey(lineId)) {
            nativeSetLineWidth(lineId, width);
            if (lineParameters.get(lineId) == null) {
                Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
                parameter.width = width;
                lineParameters.put(lineId, parameter);
            } else {
                ((Polyline3DOperaParameter) lineParameters.get(lineId)).width = width;
            }

        } else {
            LKMapSDKLog.d("Polyline3D", "lineId is not exist");
        }

        return this;
    }

    /**
     * Remove a line graph.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     */
    public void removeLine(int lineId) { // remove from storage
        checkThread();
        // The engine is asked to remove the ID even when it was never in lineParameters. Removing
        // an absent key from the map does nothing.
        nativeRemoveLine(lineId);
        lineParameters.remove(lineId);
    }

    /**
     * Remove all lines.
     */
    public void removeAllLine() {
        checkThread();
        // Only lineParameters is emptied here. Maps held by subclasses are left as they are.
        nativeRemoveAllLine();
        lineParameters.clear();
    }

    /**
     * Obtain information about the currently selected lines.
     *
     * @return Information about the currently selected lines.
     */
    @Keep
    public native SelectedLineInfo[] nativeSelectedLineInfo();

    /**
     * Add a line from its coordinates.
     *
     * @param points Coordinates of the line as latitude, longitude and altitude triples.
     * @return The ID of the added line.
     */
    @Keep
    public native int nativeAddLine(double[] points);

    /**
     * Set the color of the line.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @param color  The color as an RGBA string.
     */
    @Keep
    public native void nativeSetLineColor(int lineId, String color);

    /**
     * Set the start and end border types of the line.
     *
     * @param lineId       The ID of the line that is returned from the add line API.
     * @param beginCapType Start border type, identified in the lineCap configuration.
     * @param endCapType   End border type, identified in the lineCap configuration.
     */
    @Keep
    public native void nativeSetLineLineCap(int lineId, String beginCapType, String endCapType);

    /**
     * Set the bending angle configuration of the line.
     *
     * @param lineId     The ID of the line that is returned from the add line API.
     * @param joinStyle  The join style of the line.
     * @param miterLimit The miter limit of the join.
     * @param roundLimit The round limit of the join.
     */
    @Keep
    public native void nativeSetLineJoin(int lineId, String joinStyle, float miterLimit, float roundLimit);

    /**
     * Sets the width of the line.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @param width  The line width to set.
     */
    @Keep
    public native void nativeSetLineWidth(int lineId, float width);

    /**
     * Remove a line graph.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     */
    @Keep
    public native void nativeRemoveLine(int lineId);

    /**
     * Get line-related properties.
     *
     * @param lineId The ID of the line that is returned from the add line API.
     * @return Returns the attribute information of the line.
     */
    @Keep
    public native LinePropertyInfo nativeGetLinePropertyInfo(int lineId);

    /**
     * Remove all lines.
     */
    @Keep
    public native void nativeRemoveAllLine();
}
