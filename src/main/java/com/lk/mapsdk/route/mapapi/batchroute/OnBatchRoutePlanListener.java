/*
 * Single callback through which BatchRoutePlanResultParser hands over the status-only batch
 * result.
 */
package com.lk.mapsdk.route.mapapi.batchroute;

import com.lk.mapsdk.route.platform.base.BaseResult;

/**
 * 批量算路结果监听。应答格式未知，结果只带状态码。
 */
public interface OnBatchRoutePlanListener {

    void onGetBatchRoutePlanResult(BaseResult result);
}
