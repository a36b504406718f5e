// Stand-in for the LK map engine/renderer, which can't run here: gesture settings of the native map view; both gestures are on.
package com.lk.mapsdk.map.mapapi.map;

public class UiSettings {
  public boolean scrollGesturesEnabled = true;
  public boolean zoomGesturesEnabled = true;

  public boolean isScrollGesturesEnabled() {
    return scrollGesturesEnabled;
  }

  public boolean isZoomGesturesEnabled() {
    return zoomGesturesEnabled;
  }
}
