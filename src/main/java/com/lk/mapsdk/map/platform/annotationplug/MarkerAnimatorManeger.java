/*
 * Drives one marker animation at a time with a ValueAnimator. start picks an effect by name,
 * replaces any running animator, and on every frame changes the marker's rotation, offset, alpha
 * or scale before handing the marker to the listener to redraw. The destroyed flag set by
 * onDestroy makes any frames that still arrive do nothing.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.animation.ValueAnimator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import com.lk.mapsdk.map.mapapi.annotation.Marker;

public class MarkerAnimatorManeger {

  public interface OnUpdateMarkerListener {
    void updateMarker(Marker marker);
  }

  public OnUpdateMarkerListener listener;

  public ValueAnimator animator;

  /**
   * Checked at the top of every frame callback, so a destroyed manager never touches the marker
   * again.
   */
  public boolean destroyed = false;

  public String animationType;

  public Marker marker;

  public MarkerAnimatorManeger(OnUpdateMarkerListener updateMarkerListener) {
    this.listener = updateMarkerListener;
  }

  public void onDestroy() {
    destroyed = true;
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
  }

  public void start(String animationType, Marker markerTemp) {
    if (markerTemp == null) {
      return;
    }
    this.animationType = animationType;
    marker = markerTemp;

    // A null animationType makes the switch throw NullPointerException. An unknown name returns
    // before start, leaving any previous animator running even though marker and animationType
    // were already replaced.
    switch (animationType) {
      case "rotate":
        if (animator != null) {
          animator.cancel();
        }
        // One full sweep from 360 down to 0 every 1000 ms, repeating until cancelled.
        animator = ValueAnimator.ofFloat(360, 0);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(input -> {
          if (destroyed || listener == null) {
            return;
          }
          float value = (float) input.getAnimatedValue();
          marker.setRotate(value);
          listener.updateMarker(marker);
        });
        break;
      case "jump":
        if (animator != null) {
          animator.cancel();
        }
        // Goes from -50 to 0 and back to -50 within 800 ms, about 400 ms per leg, repeating
        // forever; the value becomes the second component of the marker offset.
        animator = ValueAnimator.ofInt(-50, 0, -50);
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if (destroyed || listener == null) {
              return;
            }

            int value = (int) valueAnimator.getAnimatedValue();
            MarkerOffset offset = new MarkerOffset(0, value);

            marker.setOffset(offset);
            listener.updateMarker(marker);
          }
        });
        break;
      case "alpha":
        if (animator != null) {
          animator.cancel();
        }
        // Runs once from 0 to 1 over 1000 ms, since no repeat count is set, and stops at 1.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(input -> {
          if (destroyed || listener == null) {
            return;
          }
          float value = (float) input.getAnimatedValue();
          marker.setAlpah(value);
          listener.updateMarker(marker);
        });

        break;
      case "scale":
        if (animator != null) {
          animator.cancel();
        }
        // The same single 0-to-1 pass as alpha, applied as the marker scale.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(input -> {
          if (destroyed || listener == null) {
            return;
          }
          float value = (float) input.getAnimatedValue();
          marker.setScale(value);
          listener.updateMarker(marker);
        });

        break;
      case "drop":
        if (animator != null) {
          animator.cancel();
        }
        // Runs once from -100 to 0 with BounceInterpolator, so the offset settles at 0 with
        // bounces near the end.
        animator = ValueAnimator.ofInt(-100, 0);
        animator.setDuration(1000);
        animator.setInterpolator(new BounceInterpolator());
        animator.addUpdateListener(input -> {
          if (destroyed || listener == null) {
            return;
          }

          int value = (int) input.getAnimatedValue();
          MarkerOffset offset = new MarkerOffset(0, value);

          marker.setOffset(offset);
          listener.updateMarker(marker);

        });
        break;
      default:
        return;
    }
    // Reached only for a known type, after the new animator is fully configured.
    animator.start();
  }

}
