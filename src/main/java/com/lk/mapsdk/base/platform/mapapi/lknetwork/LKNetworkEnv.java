/*
 * Builds each endpoint URL from the lk.server system property at call time, so a change to the
 * property affects the next request.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

/**
 * 服务地址。没有内置主机：全部由系统属性 lk.server（如 http://127.0.0.1:8080）拼出；
 * 未设置时返回 null，请求走 NETWORK_ERROR。
 */
public final class LKNetworkEnv {

    public static final String SERVER_PROPERTY = "lk.server";

    public static String url(String path) {
        String base = System.getProperty(SERVER_PROPERTY);
        // A missing or blank property gives null, which doGet and doPost report as NETWORK_ERROR.
        if (base == null || base.trim().isEmpty()) {
            return null;
        }
        base = base.trim();
        // One trailing slash is dropped before the path is appended: base "host/api/" and path
        // "/lk/route/batch" give "host/api/lk/route/batch".
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }

    /** POST JSON */
    public static String getDriveRoutePlanDomain() { return url("/lk/route/driving"); }

    /** POST JSON */
    public static String getTrunkRoutePlanDomain() { return url("/lk/route/truck"); }

    /** GET */
    public static String getIndoorRoutePlanDomain() { return url("/lk/route/indoor"); }

    /** GET */
    public static String getBatchCalculateRoute() { return url("/lk/route/batch"); }

    /** GET, 离线包下载 */
    public static String getMapOfflineDomain() { return url("/lk/offline/download"); }

    /** GET, 离线包版本 */
    public static String checkMapOfflineVersionDomain() { return url("/lk/offline/version"); }
}
