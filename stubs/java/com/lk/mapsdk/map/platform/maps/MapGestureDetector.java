// Stand-in for the LK map engine/renderer, which can't run here: the engine's gesture detector animates zooms. This one zooms the LKMap's camera by one level.
package com.lk.mapsdk.map.platform.maps;

import android.graphics.PointF;

import com.lk.mapsdk.map.mapapi.camera.MapStatusUpdateFactory;
import com.lk.mapsdk.map.mapapi.map.LKMap;

public class MapGestureDetector {
  public final LKMap map;

  public MapGestureDetector(LKMap map) {
    this.map = map;
  }

  public void zoomInAnimated(PointF focalPoint, boolean runImmediately) {
    map.animateMapStatus(MapStatusUpdateFactory.buildUpdateByZoomIn());
  }

  public void zoomOutAnimated(PointF focalPoint, boolean runImmediately) {
    map.animateMapStatus(MapStatusUpdateFactory.buildUpdateByZoomOut());
  }
}
