/*
 * Holds the status codes a route planning result can report; the comments on the constants tie
 * them to numeric service status values or to kinds of network error.
 */
package com.lk.mapsdk.route.mapapi.base;

/**
 * 路线规划常量。
 */
public final class RouteConstants {

    /**
     * 路线规划状态码。
     */
    public enum RoutePlanStatusCode {
        /**
         * Declared first, so its ordinal is 0; reordering the constants changes the ordinals of
         * the rest.
         */
        ROUTE_PLAN_STATUS_CODE_SUCCESS,
        /** 没有结果，或结果为空 */
        ROUTE_PLAN_STATUS_CODE_RESULT_NOT_FOUND,
        /** 请求参数有误（网络 REQUEST_ERROR） */
        ROUTE_PLAN_STATUS_CODE_SEARCH_OPTION_ERROR,
        /** 服务端出错（网络 SERVER_ERROR） */
        ROUTE_PLAN_STATUS_CODE_SERVER_INTERNAL_ERROR,
        /** SDK 内部错误，或未知的非 0 status */
        ROUTE_PLAN_STATUS_CODE_SDK_INNER_ERROR,
        /** 网络不通或没有服务地址 */
        ROUTE_PLAN_STATUS_CODE_NETWORK_ERROR,
        /** 其他请求错误 */
        ROUTE_PLAN_STATUS_CODE_REQUEST_ERROR,
        /** status 121 */
        ROUTE_PLAN_STATUS_CODE_NOT_EXIST_AK,
        /** status 122, 123 */
        ROUTE_PLAN_STATUS_CODE_AK_FAILURE,
        /** status 124, 125 */
        ROUTE_PLAN_STATUS_CODE_AK_TYPE_FAILD,
        /** status 126 */
        ROUTE_PLAN_STATUS_CODE_AK_CANT_USE,
        /** status 141 */
        ROUTE_PLAN_STATUS_CODE_AK_SERVER_UNUSABLE,
        /** status 142 */
        ROUTE_PLAN_STATUS_CODE_OVER_PAGE_VIEW,
        /** status 143 */
        ROUTE_PLAN_STATUS_CODE_QPS_LIMIT
    }
}
