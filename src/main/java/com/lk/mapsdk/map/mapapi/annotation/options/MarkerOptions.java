/*
 * Builder-style settings for one marker: each setter stores its value and returns this so calls
 * chain, and Marker's constructor copies the fields as they stand at that moment.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import android.view.View;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.annotationplug.Options;

/**
 * 标注配置参数，链式设置；LKMap.addOverlay 按它创建 Marker。
 */
public final class MarkerOptions extends Options {
    /**
     * Left null unless set; nothing here checks it before a marker is built.
     */
    public LatLng position;
    public String extendData;
    /**
     * BitmapDescriptorFactory.fromBitmap returns null for a null bitmap, and such a null lands
     * here unchanged.
     */
    public BitmapDescriptor icon;
    /** 图标相对位置点的对齐方式，如 "bottom"（图标底边中点落在位置点上） */
    public String iconGravity = "center";
    public boolean draggable;
    /**
     * Overlap is allowed by default, while draggable and showInfoWindow start false.
     */
    public boolean allowOverlap = true;
    public boolean showInfoWindow;
    public View infoWindowView;
    /** 叠放次序，也是 Marker.getSortKey 的值 */
    public int zOrder;

    /**
     * Stores the reference as given, so the Marker later holds the same LatLng object.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions extendData(String extendData) {
        this.extendData = extendData;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions iconGravity(String iconGravity) {
        this.iconGravity = iconGravity;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions allowOverlap(boolean allowOverlap) {
        this.allowOverlap = allowOverlap;
        return this;
    }

    public MarkerOptions showInfoWindow(boolean showInfoWindow) {
        this.showInfoWindow = showInfoWindow;
        return this;
    }

    public MarkerOptions infoWindowView(View infoWindowView) {
        this.infoWindowView = infoWindowView;
        return this;
    }

    public MarkerOptions zOrder(int zOrder) {
        this.zOrder = zOrder;
        return this;
    }
}
