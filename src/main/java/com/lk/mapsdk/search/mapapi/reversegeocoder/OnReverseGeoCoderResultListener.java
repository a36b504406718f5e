/*
 * Single callback through which a reverse geocoding search returns its ReverseGeoCoderResult.
 */
package com.lk.mapsdk.search.mapapi.reversegeocoder;

/**
 * 逆地理编码结果监听。
 */
public interface OnReverseGeoCoderResultListener {

    void onGetReverseGeoCoderResult(ReverseGeoCoderResult result);
}
