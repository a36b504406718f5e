/*
 * A box given by its south-west and north-east corners, stored as passed in and returned by the
 * two getters.
 */
package com.lk.mapsdk.base.mapapi.model;

/**
 * 经纬度矩形范围：西南角与东北角。
 */
public class LatLngBounds {
    public LatLng southwest;
    public LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getSouthwestLatLng() { return southwest; }

    public LatLng getNortheastLatLng() { return northeast; }
}
