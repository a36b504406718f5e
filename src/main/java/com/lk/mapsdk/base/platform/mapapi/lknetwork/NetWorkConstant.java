/*
 * Holds the failure states that LKJsonRequest puts into each LKNetWorkError, for callers to branch
 * on.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

public final class NetWorkConstant {

    /**
     * 请求失败的状态。toString 即常量名，BaseResultParser 按名字区分。
     */
    public enum NetWorkResponseState {
        /** 4xx：请求有误 */
        REQUEST_ERROR,
        /** 5xx：服务端出错 */
        SERVER_ERROR,
        /** 应答无法解析 */
        INNER_ERROR,
        /** 连接失败，或没有配置服务地址 */
        NETWORK_ERROR
    }
}
