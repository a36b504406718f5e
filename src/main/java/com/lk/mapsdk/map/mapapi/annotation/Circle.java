/*
 * Holds a circle overlay as a GeoJSON point plus a mutable properties object that carries its
 * style and its id.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import com.google.gson.JsonObject;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.geojson.Point;

/**
 * 圆形覆盖物：一个点要素加样式属性。要素的 "id" 属性就是覆盖物 id，所以 getFeatureId 与 getId 相同。
 */
public class Circle extends Overlay {
    public final JsonObject properties;
    public final Point geometry;
    public boolean draggable;

    public Circle(JsonObject properties, Point geometry) {
        super("circle");
        this.properties = properties;
        this.geometry = geometry;
        // Overwrites any "id" already in properties with the generated id, such as "circle-4";
        // properties must not be null here.
        properties.addProperty("id", id);
    }

    public String getFeatureId() {
        return properties.get("id").getAsString();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
