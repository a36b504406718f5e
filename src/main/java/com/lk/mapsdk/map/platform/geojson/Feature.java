/*
 * Parses a GeoJSON feature object into a geometry and a properties object; properties is never
 * null after construction, so the property helpers need no null check on it.
 */
package com.lk.mapsdk.map.platform.geojson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * GeoJSON 要素：几何对象与属性。点以外的几何只保留其 type。
 */
public final class Feature {
  public final Geometry geometry;
  public final JsonObject properties;

  public Feature(Geometry geometry, JsonObject properties) {
    this.geometry = geometry;
    this.properties = properties == null ? new JsonObject() : properties;
  }

  /**
   * 由 {"type":"Feature","geometry":{...},"properties":{...}} 构建；没有 geometry 时 geometry() 为 null。
   */
  public static Feature fromJsonObject(JsonObject json) {
    Geometry geometry = null;
    // A geometry member that is present but not an object also leaves geometry null.
    JsonObject geometryJson = json.has("geometry") && json.get("geometry").isJsonObject() ? json.getAsJsonObject("geometry") : null;
    if (geometryJson != null && geometryJson.has("type")) {
      final String type = geometryJson.get("type").getAsString();
      if ("Point".equals(type)) {
        JsonArray coordinates = geometryJson.getAsJsonArray("coordinates");
        // GeoJSON coordinates are [longitude, latitude], matching Point's constructor order; any
        // extra values such as altitude are ignored.
        geometry = new Point(coordinates.get(0).getAsDouble(), coordinates.get(1).getAsDouble());
      } else {
        geometry = () -> type;
      }
    }
    JsonObject properties = json.has("properties") && json.get("properties").isJsonObject() ? json.getAsJsonObject("properties") : null;
    return new Feature(geometry, properties);
  }

  public Geometry geometry() {
    return geometry;
  }

  /**
   * Returns false for a missing key and also for a key whose value is JSON null.
   */
  public boolean hasProperty(String key) {
    return properties.has(key) && !properties.get(key).isJsonNull();
  }

  /**
   * Returns null when the key is missing, but JsonNull when the key is present with a null value.
   */
  public JsonElement getProperty(String key) {
    return properties.get(key);
  }
}
