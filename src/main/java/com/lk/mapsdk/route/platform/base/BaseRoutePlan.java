/*
 * Base for route requests: subclasses fill params and set resultParser, then hand a
 * RoutePlanRequestCallback to the network layer. On success the JSON reply is parsed at once and
 * the notification is posted through handler. On failure the error state is wrapped as an
 * SDK_Search JSON object and goes through the same parse-and-post path, so the parser gets one
 * input form for both outcomes.
 */
package com.lk.mapsdk.route.platform.base;

import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkCallback;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkError;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.NetWorkConstant;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.WeakHandler;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRoutePlan {
    /**
     * 请求参数键值对
     */
    public LinkedHashMap<String, Object> params;

    /**
     * 结果解析器（子类提供）
     */
    public BaseResultParser resultParser;

    /**
     * 用于投递结果通知的 handler
     */
    public final WeakHandler handler;

    /**
     * 用户参数
     */
    public Object userArgument;

    public BaseRoutePlan() {
        // LinkedHashMap keeps parameters in insertion order.
        params = new LinkedHashMap<>();
        handler = new WeakHandler();
    }

    /**
     * 网络请求回调：解析返回结果，并通过 handler 通知解析器
     */
    public class RoutePlanRequestCallback implements LKNetWorkCallback<JSONObject> {

        /**
         * 请求 json数据成功
         *
         * @param requestData json数据
         */
        @Override
        public void onSuccess(JSONObject requestData) {
            handleSuccess(requestData);
        }

        /**
         * 请求 json数据失败
         *
         * @param netWorkError netWorkError
         */
        @Override
        public void onFailed(LKNetWorkError netWorkError) {
            handleFailure(netWorkError.getState());
        }

        /**
         * 有效的 json 数据的处理
         */
        public final void handleSuccess(JSONObject res) {
            // resultParser must be set before a reply arrives; parsing runs on the callback's
            // thread and only the notification is posted.
            final BaseResult result = resultParser.parseSearchResult(res);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // userArgument is read when the runnable runs, not when it is posted.
                    resultParser.notifySearchResult(result, userArgument);
                }
            });
        }

        /**
         * 无效 json 数据的处理
         */
        public final void handleFailure(NetWorkConstant.NetWorkResponseState state) {
            // A state whose string form is NETWORK_ERROR yields
            // {SDK_Search:{ResponseStateError:NETWORK_ERROR}}; org.json accepts the unquoted value
            // as a string.
            String errorResponse = "{SDK_Search:{ResponseStateError:" + state + "}}";
            BaseResult result;
            try {
                JSONObject resultJson = new JSONObject(errorResponse);
                result = resultParser.parseSearchResult(resultJson);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultParser.notifySearchResult(result, userArgument);
                    }
                });
            } catch (JSONException e) {
                // If the text cannot be parsed, the failure is only printed and no notification is
                // posted.
                e.printStackTrace();
            }
        }
    }
}
