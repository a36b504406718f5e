/*
 * Exposes one list created with the object; the getter returns that same list, so callers fill it
 * in place.
 */
package com.lk.mapsdk.search.mapapi.reversegeocoder;

import com.lk.mapsdk.search.mapapi.base.PoiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 逆地理编码结果。没有结果时 getPoiInfoList 是空列表，不为 null。
 */
public class ReverseGeoCoderResult {
    public final List<PoiInfo> poiInfoList = new ArrayList<>();

    public List<PoiInfo> getPoiInfoList() { return poiInfoList; }
}
