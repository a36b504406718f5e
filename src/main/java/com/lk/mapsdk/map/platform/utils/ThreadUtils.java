/*
 * Guards map calls: checkThread throws IllegalStateException, naming the tag and the current
 * thread, when it is not called on the main looper's thread.
 */
package com.lk.mapsdk.map.platform.utils;

import android.os.Looper;

/**
 * 地图对象只能在主线程上使用。
 */
public final class ThreadUtils {

    public static void checkThread(String tag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(tag + ": map objects must be used on the main thread, not on "
                    + Thread.currentThread().getName());
        }
    }
}
