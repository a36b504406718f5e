/*
 * Sends SDK log lines to android.util.Log under PREFIX plus the tag, and to standard error when
 * that call throws. e logs at ERROR, d at DEBUG, and both dforce overloads at WARN.
 */
package com.lk.mapsdk.base.platform.mapapi.util;

import android.util.Log;

/**
 * SDK 日志。e / dforce 总是输出，d 为调试级别。
 */
public final class LKMapSDKLog {

    public static final String PREFIX = "LKMapSDK_";

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void dforce(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void dforce(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        // A null msg prints as null; with a throwable, its stack trace follows the message on new
        // lines.
        String text = tr == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(tr);
        try {
            Log.println(priority, PREFIX + tag, text);
        } catch (Throwable noAndroidLog) {
            // android.util.Log has no native backing on a plain JVM; print there instead.
            System.err.println(PREFIX + tag + ": " + text);
        }
    }
}
