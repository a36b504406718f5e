// Stand-in for the LK map engine/renderer, which can't run here: the native engine draws and animates the map. This LKMap keeps the camera (MapStatus), the markers and the marker-click listener in Java; the input of a run is a tap, given by performMarkerClick(marker) or by a touch on the MapView.
package com.lk.mapsdk.map.mapapi.map;

import android.graphics.PointF;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.camera.MapStatus;
import com.lk.mapsdk.map.mapapi.camera.MapStatusUpdate;
import com.lk.mapsdk.map.platform.annotationplug.Options;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.sources.Source;

import java.util.ArrayList;
import java.util.List;

public class LKMap {

  public interface OnMarkerClickListener {
    void onMarkerClick(Marker marker);
  }

  /** Why the camera last moved; bit 1 = user gesture. */
  public static int mMapStatusChangeReason;

  public final MapView mapView;
  public final UiSettings uiSettings = new UiSettings();
  public final Style style = new Style();
  public final List<Overlay> overlays = new ArrayList<>();
  public MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 2.0);
  public OnMarkerClickListener onMarkerClickListener;

  public LKMap(MapView mapView) {
    this.mapView = mapView;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public Style getCurrentMapStyle() {
    return style;
  }

  public int getMapViewWidth() {
    return mapView == null ? 0 : mapView.getWidth();
  }

  public int getMapViewHeight() {
    return mapView == null ? 0 : mapView.getHeight();
  }

  public MapStatus getMapStatus() {
    return mapStatus;
  }

  public void animateMapStatus(MapStatusUpdate update) {
    animateMapStatus(update, 0, 0);
  }

  /**
   * Applies the update at once (the stand-in does not animate).
   */
  public void animateMapStatus(MapStatusUpdate update, int durationMs, int animationType) {
    if (update == null) {
      return;
    }
    LatLng target = mapStatus.target;
    double zoom = mapStatus.zoom;
    switch (update.type) {
      case 1:
        target = update.mapStatus.target == null ? target : update.mapStatus.target;
        zoom = update.mapStatus.zoom;
        break;
      case 3:
        zoom = update.zoom;
        // and the centre, as for 2 and 11
      case 2:
      case 11:
        target = update.center;
        break;
      case 4:
      case 5:
      case 6:
        LatLng sw = update.bounds.getSouthwestLatLng();
        LatLng ne = update.bounds.getNortheastLatLng();
        target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        break;
      case 7:
        zoom = update.zoom;
        break;
      case 8:
      case 9:
        zoom += update.zoomDelta;
        break;
      case 10:
        PointF center = toScreenLocation(target);
        target = fromScreenLocation(new PointF(center.x + update.pixelX, center.y + update.pixelY));
        break;
      default:
        break;
    }
    mapStatus = new MapStatus(target, Math.max(2.0, Math.min(22.0, zoom)));
    invalidate();
  }

  /**
   * Adds a marker for MarkerOptions; other overlay types are drawn by the engine only, so they give null here.
   */
  public Overlay addOverlay(Options options) {
    if (!(options instanceof MarkerOptions) || ((MarkerOptions) options).position == null) {
      LKMapSDKLog.e("LKMap", "only MarkerOptions with a position can be added here");
      return null;
    }
    Marker marker = new Marker((MarkerOptions) options);
    overlays.add(marker);
    invalidate();
    return marker;
  }

  public void removeOverlay(Overlay overlay) {
    overlays.remove(overlay);
    invalidate();
  }

  public List<Marker> getMarkers() {
    List<Marker> markers = new ArrayList<>();
    for (Overlay overlay : overlays) {
      if (overlay instanceof Marker) {
        markers.add((Marker) overlay);
      }
    }
    return markers;
  }

  public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    onMarkerClickListener = listener;
  }

  /**
   * A tap on a marker of this map: hands it to the click listener. Returns false if the marker is not on the map
   * or no listener is set.
   */
  public boolean performMarkerClick(Marker marker) {
    if (marker == null || onMarkerClickListener == null || !overlays.contains(marker)) {
      return false;
    }
    onMarkerClickListener.onMarkerClick(marker);
    return true;
  }

  public void addSource(Source source) {
    style.addSource(source);
  }

  public void addLayer(Layer layer) {
    style.addLayer(layer);
  }

  public void removeSource(Source source) {
    style.removeSource(source.getId());
  }

  public void removeLayer(Layer layer) {
    style.removeLayer(layer);
  }

  /**
   * Web Mercator: the world is 256 * 2^zoom pixels wide, the camera target sits at the view centre.
   */
  public PointF toScreenLocation(LatLng latLng) {
    double world = 256 * Math.pow(2, mapStatus.zoom);
    return new PointF((float) ((mercatorX(latLng) - mercatorX(mapStatus.target)) * world + getMapViewWidth() / 2.0),
        (float) ((mercatorY(latLng) - mercatorY(mapStatus.target)) * world + getMapViewHeight() / 2.0));
  }

  public LatLng fromScreenLocation(PointF point) {
    double world = 256 * Math.pow(2, mapStatus.zoom);
    double x = mercatorX(mapStatus.target) + (point.x - getMapViewWidth() / 2.0) / world;
    double y = mercatorY(mapStatus.target) + (point.y - getMapViewHeight() / 2.0) / world;
    return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
  }

  public static double mercatorX(LatLng latLng) {
    return (latLng.longitude + 180) / 360;
  }

  public static double mercatorY(LatLng latLng) {
    double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latLng.latitude))));
    return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }

  public void invalidate() {
    if (mapView != null) {
      mapView.postInvalidate();
    }
  }
}
