/*
 * Builds reverse geocoding parameters through setters that return this, so calls chain; for
 * example, new ReverseGeoCoderOptions().setLocation(p).setRadius(500) keeps size at 10. Values are
 * stored unchecked, and location and categories stay null until they are set.
 */
package com.lk.mapsdk.search.mapapi.reversegeocoder;

import com.lk.mapsdk.base.mapapi.model.LatLng;

import java.util.List;

/**
 * 逆地理编码参数：位置、兴趣点类别、半径（米）、返回个数。
 */
public class ReverseGeoCoderOptions {
    public LatLng location;
    public List<String> categories;
    public int radius = 1000;
    public int size = 10;

    public ReverseGeoCoderOptions setLocation(LatLng location) {
        this.location = location;
        return this;
    }

    public ReverseGeoCoderOptions setCategories(List<String> categories) {
        this.categories = categories;
        return this;
    }

    public ReverseGeoCoderOptions setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public ReverseGeoCoderOptions setSize(int size) {
        this.size = size;
        return this;
    }
}
