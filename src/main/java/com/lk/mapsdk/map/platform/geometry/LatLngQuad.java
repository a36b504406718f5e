/*
 * Immutable set of four corner positions.
 */
package com.lk.mapsdk.map.platform.geometry;

import com.lk.mapsdk.base.mapapi.model.LatLng;

/**
 * 四个角点：左上、右上、右下、左下。
 */
public final class LatLngQuad {
  public final LatLng topLeft;
  public final LatLng topRight;
  public final LatLng bottomRight;
  public final LatLng bottomLeft;

  /**
   * Corners are passed clockwise starting at the top left; nothing checks that they form a
   * rectangle.
   */
  public LatLngQuad(LatLng topLeft, LatLng topRight, LatLng bottomRight, LatLng bottomLeft) {
    this.topLeft = topLeft;
    this.topRight = topRight;
    this.bottomRight = bottomRight;
    this.bottomLeft = bottomLeft;
  }
}
