/*
 * A map marker built from a MarkerOptions snapshot: the constructor copies the option fields once,
 * so later edits to the options do not reach the marker. Rotation, offset, alpha and scale have no
 * option counterpart and change only through their setters.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import android.view.View;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.annotationplug.MarkerOffset;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;

/**
 * 地图标注，由 LKMap.addOverlay(MarkerOptions) 创建。getSortKey 返回 MarkerOptions.zOrder 设的值。
 */
public class Marker extends Overlay {
    public LatLng position;
    public String extendData;
    public BitmapDescriptor icon;
    public String iconGravity;
    public boolean draggable;
    public boolean allowOverlap;
    public boolean showInfoWindow;
    public View infoWindowView;
    public int sortKey;
    public float rotate;
    /**
     * These defaults mean no shift, opacity 1 and scale 1; rotate starts at 0.
     */
    public MarkerOffset offset = new MarkerOffset(0, 0);
    public float alpha = 1f;
    public float scale = 1f;

    public Marker(MarkerOptions options) {
        // The "marker" prefix gives ids like "marker-7", numbered from the one process-wide
        // counter in MapIdCreator that every overlay shares.
        super("marker");
        position = options.position;
        extendData = options.extendData;
        icon = options.icon;
        iconGravity = options.iconGravity;
        draggable = options.draggable;
        allowOverlap = options.allowOverlap;
        showInfoWindow = options.showInfoWindow;
        infoWindowView = options.infoWindowView;
        sortKey = options.zOrder;
    }

    public LatLng getPosition() { return position; }

    public String getExtendData() { return extendData; }

    public int getSortKey() { return sortKey; }

    public void setRotate(float rotate) { this.rotate = rotate; }

    public void setOffset(MarkerOffset offset) { this.offset = offset; }

    /**
     * 设置透明度（0~1）。
     */
    public void setAlpah(float alpha) { this.alpha = alpha; }

    public void setScale(float scale) { this.scale = scale; }
}
