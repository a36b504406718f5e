/*
 * Single callback through which IndoorRoutePlanResultParser delivers the status-only indoor
 * result.
 */
package com.lk.mapsdk.route.mapapi.indoor;

import com.lk.mapsdk.route.platform.base.BaseResult;

/**
 * 室内算路结果监听。应答格式未知，结果只带状态码。
 */
public interface OnIndoorRoutePlanResultListener {

    void onGetIndoorRoutePlanResult(BaseResult result);
}
