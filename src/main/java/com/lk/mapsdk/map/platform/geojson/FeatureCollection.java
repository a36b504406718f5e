/*
 * Parses a GeoJSON FeatureCollection string into a list of Feature, handing each object entry to
 * Feature.fromJsonObject.
 */
package com.lk.mapsdk.map.platform.geojson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * GeoJSON 要素集合。
 */
public final class FeatureCollection {
  public final List<Feature> features;

  public FeatureCollection(List<Feature> features) {
    this.features = features;
  }

  /**
   * 解析 {"type":"FeatureCollection","features":[...]}；非对象的要素记为 null。
   */
  public static FeatureCollection fromJson(String json) {
    // A root that is not a JSON object makes getAsJsonObject throw.
    JsonObject root = JsonParser.parseString(json).getAsJsonObject();
    List<Feature> features = new ArrayList<>();
    // A missing or non-array features member yields an empty list, not null.
    if (root.has("features") && root.get("features").isJsonArray()) {
      for (JsonElement element : root.getAsJsonArray("features")) {
        // The null placeholders keep list positions aligned with the source array.
        features.add(element.isJsonObject() ? Feature.fromJsonObject(element.getAsJsonObject()) : null);
      }
    }
    return new FeatureCollection(features);
  }

  public List<Feature> features() {
    return features;
  }
}
