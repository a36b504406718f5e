// Stand-in for the LK map engine/renderer, which can't run here: the native engine renders tiles into this view. This MapView is a plain FrameLayout that draws each marker's icon (or a dot) at its place on a blank background, and passes a tap on a marker to LKMap.performMarkerClick.
package com.lk.mapsdk.map.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.camera.MapStatus;

import java.util.List;

public class MapView extends FrameLayout {

  public static int mapType;

  public final LKMap map;
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public boolean zoomControlsShown;
  public boolean compassShown;
  /** Last lifecycle call: created, started, resumed, paused, stopped, destroyed. */
  public String lifecycleState = "new";

  public MapView(Context context) {
    this(context, null);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    setBackgroundColor(Color.rgb(0xEE, 0xF0, 0xE6));
    map = new LKMap(this);
  }

  public static void setMapType(int type) {
    mapType = type;
  }

  public LKMap getMap() {
    return map;
  }

  public void showZoomControls(boolean show) {
    zoomControlsShown = show;
  }

  public void showCompassView(boolean show) {
    compassShown = show;
  }

  public void onCreate(Bundle savedInstanceState) {
    lifecycleState = "created";
    if (savedInstanceState != null && savedInstanceState.containsKey("lk_map_zoom")) {
      map.mapStatus = new MapStatus(new LatLng(savedInstanceState.getDouble("lk_map_lat"),
          savedInstanceState.getDouble("lk_map_lng")), savedInstanceState.getDouble("lk_map_zoom"));
    }
  }

  public void onSaveInstanceState(Bundle outState) {
    outState.putDouble("lk_map_lat", map.mapStatus.target.latitude);
    outState.putDouble("lk_map_lng", map.mapStatus.target.longitude);
    outState.putDouble("lk_map_zoom", map.mapStatus.zoom);
  }

  public void onStart() {
    lifecycleState = "started";
  }

  public void onResume() {
    lifecycleState = "resumed";
  }

  public void onPause() {
    lifecycleState = "paused";
  }

  public void onStop() {
    lifecycleState = "stopped";
  }

  public void onDestroy() {
    lifecycleState = "destroyed";
    map.overlays.clear();
    map.onMarkerClickListener = null;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (Marker marker : map.getMarkers()) {
      RectF box = markerBox(marker);
      Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
      paint.setAlpha((int) (255 * marker.alpha));
      if (icon != null) {
        canvas.drawBitmap(icon, null, box, paint);
      } else {
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2, paint);
      }
    }
  }

  /**
   * A touch that ends on a marker taps the topmost marker under it.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      List<Marker> markers = map.getMarkers();
      for (int i = markers.size() - 1; i >= 0; i--) {
        if (markerBox(markers.get(i)).contains(event.getX(), event.getY())) {
          return map.performMarkerClick(markers.get(i));
        }
      }
    }
    return true;
  }

  /**
   * Where a marker's icon is drawn: "bottom" gravity puts the icon's bottom centre on the position, any other its
   * centre.
   */
  public RectF markerBox(Marker marker) {
    Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap();
    float w = (icon == null ? 24 : icon.getWidth()) * marker.scale;
    float h = (icon == null ? 24 : icon.getHeight()) * marker.scale;
    PointF p = map.toScreenLocation(marker.position);
    float x = p.x + marker.offset.x;
    float y = p.y + marker.offset.y;
    float top = "bottom".equals(marker.iconGravity) ? y - h : y - h / 2;
    return new RectF(x - w / 2, top, x + w / 2, top + h);
  }
}
