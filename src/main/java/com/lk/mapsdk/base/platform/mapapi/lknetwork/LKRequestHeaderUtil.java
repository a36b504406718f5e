/*
 * Reads the property on every call, so a change takes effect at the next signing.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

/**
 * 请求签名用的应用摘要（注册在密钥服务上的应用证书摘要）。取自系统属性 lk.digest，未设置时为空串。
 */
public final class LKRequestHeaderUtil {

    public static String getMD5Digest() {
        return System.getProperty("lk.digest", "");
    }
}
