package com.lk.mapsdk.map.platform.geojson;

/**
 * GeoJSON 几何对象，type 为 "Point"、"LineString" 等。
 */
public interface Geometry {

  String type();
}
