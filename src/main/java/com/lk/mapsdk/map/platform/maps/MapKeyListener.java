package com.lk.mapsdk.map.platform.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.mapapi.map.UiSettings;

/**
 * Contains logic to handle interactions with Android hardware keyboard buttons and the trackball.
 * <p>
 * To apply transformations to the {@link LKMap}
 * as a result of {@link KeyEvent}.
 * </p>
 */
public final class MapKeyListener {

  public final UiSettings uiSettings;
  public final MapGestureDetector gestureDetector;

  public LKMap map;
  public NativeMap nativeMap;
  @Nullable
  public TrackballLongPressTimeOut pendingLongPress;

  public MapKeyListener(LKMap map, MapGestureDetector gestureDetector, NativeMap nativeMap) {
    uiSettings = map.getUiSettings();
    this.gestureDetector = gestureDetector;
    this.nativeMap = nativeMap;
    this.map = map;
  }

  /**
   * Called when a key is down event.
   *
   * @param keyCode The value in event.getKeyCode().
   * @param event   Description of the key event.
   * @return If you handled the event, return true. If you want to allow the event to be handled by
   * the next receiver, return false.
   */
  public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

    // Short presses pan 10 per event; once the key has auto-repeated five times (repeat count 5 or
    // more), each event pans 50.
    int repeatCount = event.getRepeatCount();
    double steps = 10.0;
    if (repeatCount >= 5) {
      steps = 50.0;
    }
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        // Check uiSettings if we should handle the event
        if (!uiSettings.isScrollGesturesEnabled()) {
          return false;
        }
        // update camera position
        nativeMap.cancelTransitions();
        // Sets bit 1 of the shared static reason flags before each camera change and leaves the
        // other bits as they were.
        LKMap.mMapStatusChangeReason |= 1;
        // Left pans by +steps on x and right by -steps; up is +steps on y and down is -steps.
        nativeMap.moveBy(steps, 0, 0L);
        return true;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        // Check uiSettings if we should handle the event
        if (!uiSettings.isScrollGesturesEnabled()) {
          return false;
        }
        // update camera position
        nativeMap.cancelTransitions();
        LKMap.mMapStatusChangeReason |= 1;
        nativeMap.moveBy(-steps, 0, 0L);
        return true;
      case KeyEvent.KEYCODE_DPAD_UP:
        // Check uiSettings if we should handle the event
        if (!uiSettings.isScrollGesturesEnabled()) {
          return false;
        }
        // update camera position
        nativeMap.cancelTransitions();
        LKMap.mMapStatusChangeReason |= 1;
        nativeMap.moveBy(0, steps, 0L);
        return true;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        // Check uiSettings if we should handle the event
        if (!uiSettings.isScrollGesturesEnabled()) {
          return false;
        }
        // update camera position
        nativeMap.cancelTransitions();
        LKMap.mMapStatusChangeReason |= 1;
        nativeMap.moveBy(0, -steps, 0L);
        return true;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        // Tracking the down event is what makes the framework deliver onKeyLongPress for this key.
        event.startTracking();
        return true;
      default:
        return false;
    }
  }

  /**
   * Called when a long press is notified.
   *
   * @param keyCode The value in event.getKeyCode().
   * @param event   Description of the key event.
   * @return If you handled the event, return true. If you want to allow the event to be handled by
   * the next receiver, return false.
   */
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        // Check uiSettings if we should handle the event
        if (!uiSettings.isZoomGesturesEnabled()) {
          return false;
        }
        // update camera position
        LKMap.mMapStatusChangeReason |= 1;
        // The focal point is the view centre, for example (540, 960) for a 1080 x 1920 view.
        PointF focalPoint = new PointF(map.getMapViewWidth() / 2, map.getMapViewHeight() / 2);
        gestureDetector.zoomOutAnimated(focalPoint, true);
        return true;
      default:
        return false;
    }
  }

  /**
   * Called when a key is up event.
   *
   * @param keyCode The value in event.getKeyCode().
   * @param event   Description of the key event.
   * @return If you handled the event, return true. If you want to allow the event to be handled by
   * the next receiver, return false.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // A key released after a long press arrives cancelled, so the long-press zoom-out is not
    // followed by a zoom-in.
    if (event.isCanceled()) {
      return false;
    }

    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        // Check uiSettings if we should handle the event
        if (!uiSettings.isZoomGesturesEnabled()) {
          return false;
        }
        // update camera position
        LKMap.mMapStatusChangeReason |= 1;
        PointF focalPoint = new PointF(map.getMapViewWidth() / 2, map.getMapViewHeight() / 2);
        gestureDetector.zoomInAnimated(focalPoint, true);
        return true;
      default:
        return false;
    }
  }

  /**
   * Down schedules a long-press timeout, move pans, up zooms in while a timeout is still held, and
   * cancel drops it.
   */
  public boolean onTrackballEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // A pending timeout is cancelled first, so only the newest press can zoom out.
        if (pendingLongPress != null) {
          pendingLongPress.cancel();
          pendingLongPress = null;
        }
        pendingLongPress = new TrackballLongPressTimeOut();
        new Handler(Looper.getMainLooper()).postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
        return true;
      case MotionEvent.ACTION_MOVE:
        // Check uiSettings if we should handle the event
        if (!uiSettings.isScrollGesturesEnabled()) {
          return false;
        }
        // update camera position
        nativeMap.cancelTransitions();
        LKMap.mMapStatusChangeReason |= 1;
        // Pans by -10 times the trackball's relative motion; x = 0.5 gives a move of -5.
        nativeMap.moveBy(event.getX() * -10.0, event.getY() * -10.0, 0);
        return true;
      case MotionEvent.ACTION_UP:
        // Check uiSettings if we should handle the event
        if (!uiSettings.isZoomGesturesEnabled()) {
          return false;
        }
        if (pendingLongPress != null) {
          // update camera position
          LKMap.mMapStatusChangeReason |= 1;
          PointF focalPoint = new PointF(map.getMapViewWidth() / 2, map.getMapViewHeight() / 2);
          gestureDetector.zoomInAnimated(focalPoint, true);
          pendingLongPress.cancel();
          pendingLongPress = null;
        }
        return true;
      case MotionEvent.ACTION_CANCEL:
        if (pendingLongPress != null) {
          pendingLongPress.cancel();
          pendingLongPress = null;
        }
        return true;
    }
    return false;
  }

  /**
   * Posted runnables are not removed from the handler, so cancel only sets a flag that run checks.
   */
  public class TrackballLongPressTimeOut implements Runnable {

    public boolean cancelled = false;

    public void cancel() {
      cancelled = true;
    }

    @Override
    public void run() {
      if (!cancelled) {
        PointF focalPoint = new PointF(map.getMapViewWidth() / 2, map.getMapViewHeight() / 2);
        gestureDetector.zoomOutAnimated(focalPoint, true);
        // Clearing the field after the zoom-out makes a later trackball up skip the zoom-in.
        pendingLongPress = null;
      }
    }
  }
}
