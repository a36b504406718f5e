/*
 * Builds a status-only BaseResult from an indoor routing response and then hands it to the
 * caller's listener. Parsing and delivery are separate calls and share no state.
 */
package com.lk.mapsdk.route.platform.indoor;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.route.mapapi.indoor.OnIndoorRoutePlanResultListener;
import com.lk.mapsdk.route.platform.base.BaseResult;
import com.lk.mapsdk.route.platform.base.BaseResultParser;

import org.json.JSONObject;

/**
 * 室内算路结果。其应答格式不在已知代码里，只做有效性检查并给出状态码。
 */
public class IndoorRoutePlanResultParser extends BaseResultParser {

    @Override
    public BaseResult parseSearchResult(JSONObject response) {
        BaseResult result = new BaseResult();
        // The serialized JSON text is all the validity check sees; it alone decides the status,
        // and a null response throws at toString.
        checkSearchResultValidity(result, response.toString());
        return result;
    }

    @Override
    public void notifySearchResult(BaseResult result, Object listener) {
        // Since instanceof is false for null, a missing or mistyped listener is only logged, and
        // the result is lost.
        if (listener instanceof OnIndoorRoutePlanResultListener) {
            ((OnIndoorRoutePlanResultListener) listener).onGetIndoorRoutePlanResult(result);
        } else {
            LKMapSDKLog.dforce("IndoorRoutePlanResultParser", "OnIndoorRoutePlanResultListener is invalid");
        }
    }
}
