/*
 * Turns a batch routing response into a bare BaseResult and passes it on. parseSearchResult builds
 * the result, notifySearchResult delivers it, and no state is kept between the two calls.
 */
package com.lk.mapsdk.route.platform.batchroute;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.route.mapapi.batchroute.OnBatchRoutePlanListener;
import com.lk.mapsdk.route.platform.base.BaseResult;
import com.lk.mapsdk.route.platform.base.BaseResultParser;

import org.json.JSONObject;

/**
 * 批量算路结果。其应答格式不在已知代码里，只做有效性检查并给出状态码。
 */
public class BatchRoutePlanResultParser extends BaseResultParser {

    @Override
    public BaseResult parseSearchResult(JSONObject response) {
        BaseResult result = new BaseResult();
        // The whole JSON text goes to the shared validity check, which alone sets the status; a
        // null response fails at toString first.
        checkSearchResultValidity(result, response.toString());
        return result;
    }

    @Override
    public void notifySearchResult(BaseResult result, Object listener) {
        // A listener of another type, or null, gets no callback: the result is logged and dropped.
        if (listener instanceof OnBatchRoutePlanListener) {
            ((OnBatchRoutePlanListener) listener).onGetBatchRoutePlanResult(result);
        } else {
            LKMapSDKLog.dforce("BatchRoutePlanResultParser", "OnBatchRoutePlanListener is invalid");
        }
    }
}
