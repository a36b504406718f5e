/*
 * Single callback that receives the finished DrivingRoutePlanResult, success or failure alike.
 */
package com.lk.mapsdk.route.mapapi.driving;

/**
 * 驾车路线规划结果监听，在主线程上回调；失败时结果只带状态码。
 */
public interface OnDrivingRoutePlanListener {

    void onGetDrivingRoutePlanResult(DrivingRoutePlanResult result);
}
