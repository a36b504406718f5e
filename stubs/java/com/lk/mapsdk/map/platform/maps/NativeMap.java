// Stand-in for the LK map engine/renderer, which can't run here: the native map peer moves the camera. This one turns a pan into a camera scroll of the LKMap it belongs to.
package com.lk.mapsdk.map.platform.maps;

import com.lk.mapsdk.map.mapapi.camera.MapStatusUpdateFactory;
import com.lk.mapsdk.map.mapapi.map.LKMap;

public class NativeMap {
  public final LKMap map;

  public NativeMap(LKMap map) {
    this.map = map;
  }

  public void cancelTransitions() {
  }

  /**
   * Moves the map content by (dx, dy) pixels, so the camera moves the other way.
   */
  public void moveBy(double dx, double dy, long durationMs) {
    if (map != null) {
      map.animateMapStatus(MapStatusUpdateFactory.buildUpdateByScrollCenterDuePixel((int) -dx, (int) -dy));
    }
  }
}
