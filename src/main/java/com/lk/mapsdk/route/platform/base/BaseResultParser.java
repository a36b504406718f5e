/*
 * Turns route-service JSON into BaseResult status codes and coordinates. checkSearchResultValidity
 * runs a fixed sequence (empty text, unparseable JSON, empty object, an SDK_Search error wrapper,
 * the overridable parserSearchResultResponseStatus hook, then the numeric status field) and stops
 * at the first failure after writing a matching status code into the passed result. The coordinate
 * helpers read [longitude, latitude] pairs into LatLng objects. Subclasses supply
 * parseSearchResult to build a result and notifySearchResult to deliver it.
 */
package com.lk.mapsdk.route.platform.base;

import android.text.TextUtils;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionManager;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.route.mapapi.base.RouteConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * base 的结果解析器.
 */

public abstract class BaseResultParser {

    private static final String TAG = BaseResultParser.class.getSimpleName();

    /**
     * 检查结果的有效性，包括 请求语法有效性、服务器查询有效性，以及返回数据的有效性.
     *
     * @param baseResult 查询结果的 base 类，在发生错误存储出错原因
     * @param result     查询请求返回的 json
     * @return 查询结果返回有效
     */
    public boolean checkSearchResultValidity(BaseResult baseResult, String result) {
        // Null and "" both count as empty and map to RESULT_NOT_FOUND.
        if (TextUtils.isEmpty(result)) {
            LKMapSDKLog.e(TAG, "result is null");
            baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_RESULT_NOT_FOUND);
            return false;
        }

        JSONObject resultJson;
        try {
            resultJson = new JSONObject(result);
        } catch (JSONException e) {
            // Malformed text is logged and reported the same way as an empty reply, as
            // RESULT_NOT_FOUND.
            LKMapSDKLog.dforce(TAG, "Convert JSONObject failed", e);
            baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_RESULT_NOT_FOUND);
            return false;
        }

        // A well-formed but memberless object such as {} carries no data, so it also maps to
        // RESULT_NOT_FOUND.
        if (resultJson.length() == 0) {
            LKMapSDKLog.e(TAG, "json result is null");
            baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_RESULT_NOT_FOUND);
            return false;
        }

        // Checked before the status field because this wrapper holds no status; it is the shape
        // BaseRoutePlan.handleFailure builds from a network error state. Any SDK_Search reply
        // returns false, each recognised state getting its own code.
        if (resultJson.has("SDK_Search")) { // 这种情况是，由于 base 请求有问题，而生成的新的 json 数据格式
            JSONObject errorJson = resultJson.optJSONObject("SDK_Search");
            String responseState = errorJson.optString("ResponseStateError", null);
            switch (responseState) {
                case "REQUEST_ERROR":
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SEARCH_OPTION_ERROR);
                    break;
                case "SERVER_ERROR":
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SERVER_INTERNAL_ERROR);
                    break;
                case "INNER_ERROR":
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SDK_INNER_ERROR);
                    break;
                case "NETWORK_ERROR":
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_NETWORK_ERROR);
                    break;
                // Any state name other than the four listed falls back to REQUEST_ERROR.
                default:
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_REQUEST_ERROR);
                    break;
            }
            return false;
        }

        // Subclasses override this hook to reject a reply based on their own fields; the base
        // version accepts everything.
        if (!parserSearchResultResponseStatus(baseResult, resultJson)) {
            return false;
        }

        boolean isSearchResultValid = false;
        // optInt yields 0 when status is absent or not numeric, so a reply with no status field is
        // treated as valid.
        int status = resultJson.optInt("status");
        if (status == 0) {
            isSearchResultValid = true;
        } else {
            // Codes 103 and 104 first trigger a permission re-check, then, having no case below,
            // end as SDK_INNER_ERROR.
            if (104 == status || 103 == status) {
                PermissionManager.getInstance().permissionCheck();
            }
            LKMapSDKLog.dforce(TAG, "response status = " + status);
            switch (status) {
                case 121:
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_NOT_EXIST_AK);
                    break;
                // 122 and 123 share AK_FAILURE, just as 124 and 125 share AK_TYPE_FAILD.
                case 122:
                case 123:
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_AK_FAILURE);
                    break;
                case 124:
                case 125:
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_AK_TYPE_FAILD);
                    break;
                case 126:
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_AK_CANT_USE);
                    break;
                case 141:
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_AK_SERVER_UNUSABLE);
                    break;
                case 142:
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_OVER_PAGE_VIEW);
                    break;
                case 143:
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_QPS_LIMIT);
                    break;
                // Any other nonzero status, e.g. 500, becomes SDK_INNER_ERROR.
                default:
                    baseResult.setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SDK_INNER_ERROR);
                    break;
            }
        }

        return isSearchResultValid;
    }

    /**
     * Default hook called by checkSearchResultValidity; returning false makes that method return
     * false with whatever code the override set.
     */
    public boolean parserSearchResultResponseStatus(BaseResult baseResult, JSONObject resultJson) {
        return true;
    }

    /**
     * 将服务器返回的 JsonArray 解析为 LatLng 数据
     *
     * @param jsonArray 服务器返回的 json 数据
     * @return LatLng
     */
    public LatLng parseLocationFromJsonArray(JSONArray jsonArray) {
        LatLng latLng = null;
        // Only exact two-element arrays are read; anything else, including null, returns null.
        // Longitude comes first, so [116.4, 39.9] becomes LatLng(39.9, 116.4).
        if (jsonArray != null && 2 == jsonArray.length()) {
            double longitude = jsonArray.optDouble(0);
            double latitude = jsonArray.optDouble(1);
            latLng = new LatLng(latitude, longitude);
        }
        return latLng;
    }

    /**
     * 将服务器返回的 JsonArray 的坐标序列解析为 LatLng 列表
     *
     * @param jsonArray 服务器返回的 json 数据
     * @return LatLng 列表
     */
    public List<LatLng> parseCoordinatesFromJsonArray(JSONArray jsonArray) {
        List<LatLng> latLngList = null;
        // Null or empty input returns null rather than an empty list.
        if (jsonArray != null && jsonArray.length() != 0) {
            latLngList = new ArrayList<>();
            JSONArray coordinate;
            for (int k = 0; k < jsonArray.length(); k++) {
                coordinate = jsonArray.optJSONArray(k);
                // Null or empty entries are skipped, but an entry of the wrong length is still
                // added as a null LatLng, so the list may hold nulls.
                if (coordinate != null && coordinate.length() != 0) {
                    LatLng latLng = parseLocationFromJsonArray(coordinate);
                    latLngList.add(latLng);
                }
            }
        }
        return latLngList;
    }

    /**
     * 解析 base 的查询结果.
     *
     * @param resultJson 查询请求返回的 json
     * @return baseResult base 的查询结果，用于查询结果的结构
     */
    public abstract BaseResult parseSearchResult(JSONObject resultJson);

    /**
     * 通知查询结果。
     *
     * @param base 结果集
     * @param userArgument 用户参数
     */
    public abstract void notifySearchResult(BaseResult base, Object userArgument);

}
