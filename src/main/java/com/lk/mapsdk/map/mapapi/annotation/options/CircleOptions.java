/*
 * Collects a circle's geometry, size and style through chainable setters that each return this,
 * and exposes the same values through getters.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import android.graphics.Color;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.platform.annotationplug.Options;
import com.lk.mapsdk.map.platform.geojson.Point;

/**
 * 圆形配置参数。半径默认 0，CircleManager 不接受半径为 0 的圆。
 */
public final class CircleOptions extends Options {
    public Point geometry;
    /**
     * Stored as given with no range check, so zero or negative values pass through unchanged.
     */
    public float radius;
    /**
     * Colors are ARGB ints; fill and stroke both start black with opacity 1.
     */
    public int fillColor = Color.BLACK;
    public float blur;
    public float fillOpacity = 1f;
    /**
     * Stroke width and blur both start at 0.
     */
    public float strokeWidth;
    public int strokeColor = Color.BLACK;
    public float strokeOpacity = 1f;
    public boolean draggable;

    public CircleOptions geometry(Point geometry) {
        this.geometry = geometry;
        return this;
    }

    public CircleOptions radius(float radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions blur(float blur) {
        this.blur = blur;
        return this;
    }

    public CircleOptions fillOpacity(float fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions strokeOpacity(float strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
        return this;
    }

    public CircleOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * 圆心，由 geometry 得出；没有 geometry 时为 null。
     */
    public LatLng getCenter() {
        // Swaps the GeoJSON order into LatLng's (latitude, longitude) order; for example
        // Point(116.4, 39.9) becomes LatLng(39.9, 116.4). A new LatLng is built on each call.
        return geometry == null ? null : new LatLng(geometry.latitude(), geometry.longitude());
    }

    public Point getGeometry() { return geometry; }

    public float getRadius() { return radius; }

    public int getFillColor() { return fillColor; }

    public float getBlur() { return blur; }

    public float getFillOpacity() { return fillOpacity; }

    public float getStrokeWidth() { return strokeWidth; }

    public int getStrokeColor() { return strokeColor; }

    public float getStrokeOpacity() { return strokeOpacity; }

    public boolean isDraggable() { return draggable; }
}
