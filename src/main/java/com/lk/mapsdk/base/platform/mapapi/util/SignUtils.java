/*
 * Builds a request signature: getSign turns the parameter map into one canonical string and passes
 * it to md5, which returns the MD5 of its UTF-8 bytes as 32 lowercase hex characters.
 */
package com.lk.mapsdk.base.platform.mapapi.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：参数按键名排序，拼成 k1=v1&k2=v2（跳过 null 值），末尾接上 digest，取 MD5（小写十六进制）。
 */
public final class SignUtils {

    public static String getSign(Map<String, Object> params, String digest) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // The TreeMap copy sorts keys in natural String order and leaves the caller's map
            // untouched; a null key makes the copy throw. Example: {b=2, sign=x, a=1} with digest
            // "k" gives "a=1&b=2k" before hashing.
            for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
                // Skipping "sign" means a map that already holds its signature hashes the same as
                // one without it.
                if (entry.getValue() == null || "sign".equals(entry.getKey())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        sb.append(digest == null ? "" : digest);
        return md5(sb.toString());
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
