/*
 * Immutable point whose constructor takes longitude first; for example Point(116.4, 39.9) has
 * latitude() 39.9.
 */
package com.lk.mapsdk.map.platform.geojson;

/**
 * GeoJSON 点，坐标顺序为 [经度, 纬度]。
 */
public final class Point implements Geometry {
  public final double longitude;
  public final double latitude;

  public Point(double longitude, double latitude) {
    this.longitude = longitude;
    this.latitude = latitude;
  }

  public double longitude() {
    return longitude;
  }

  public double latitude() {
    return latitude;
  }

  @Override
  public String type() {
    return "Point";
  }
}
