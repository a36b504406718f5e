/*
 * One camera change request whose type is fixed at construction, while the fields that type reads
 * are public and assigned afterwards.
 */
package com.lk.mapsdk.map.mapapi.camera;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.mapapi.model.LatLngBounds;

/**
 * 地图状态的变更，由 MapStatusUpdateFactory 生成。type 决定读哪些字段：
 * 1 mapStatus · 2 center · 3 center+zoom · 4 bounds · 5 bounds+width/height · 6 bounds+padding ·
 * 7 zoom · 8/9 zoomDelta · 10 pixelX/pixelY · 11 center+padding。
 */
public final class MapStatusUpdate {
    public final int type;
    public MapStatus mapStatus;
    public LatLng center;
    public double zoom;
    /**
     * Fields the type does not read keep their defaults of 0 or null.
     */
    public double zoomDelta;
    public LatLngBounds bounds;
    public int width;
    public int height;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int pixelX;
    public int pixelY;

    public MapStatusUpdate(int type) {
        this.type = type;
    }
}
