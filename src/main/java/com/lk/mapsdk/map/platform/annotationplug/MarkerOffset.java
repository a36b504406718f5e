/*
 * Immutable pixel shift for a marker icon; a Marker starts with (0, 0).
 */
package com.lk.mapsdk.map.platform.annotationplug;

/**
 * 标注图标的像素偏移（x 向右，y 向下）。
 */
public final class MarkerOffset {
  public final float x;
  public final float y;

  public MarkerOffset(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
