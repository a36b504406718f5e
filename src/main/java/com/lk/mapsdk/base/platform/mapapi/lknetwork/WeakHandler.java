package com.lk.mapsdk.base.platform.mapapi.lknetwork;

import android.os.Handler;
import android.os.Looper;

/**
 * 把回调投递到主线程。
 */
public class WeakHandler {
    public final Handler handler;

    public WeakHandler() {
        Looper looper = Looper.getMainLooper();
        // A plain JVM has no main looper; then post runs the runnable in place.
        handler = looper == null ? null : new Handler(looper);
    }

    public boolean post(Runnable runnable) {
        if (handler == null) {
            runnable.run();
            return true;
        }
        return handler.post(runnable);
    }
}
