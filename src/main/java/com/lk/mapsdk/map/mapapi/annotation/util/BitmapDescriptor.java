/*
 * Wraps either a ready Bitmap or a resource id; getBitmap decodes the resource lazily through the
 * application context and caches the result in bitmap.
 */
package com.lk.mapsdk.map.mapapi.annotation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 覆盖物图片。由资源 id 创建时在第一次 getBitmap 时解码。
 */
public final class BitmapDescriptor {
    public Bitmap bitmap;
    /**
     * 0 marks a bitmap-backed descriptor, for which no decode is attempted.
     */
    public final int resId;

    public BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public Bitmap getBitmap() {
        // If no context is found or decoding yields null, bitmap stays null and the next call
        // tries again.
        if (bitmap == null && resId != 0) {
            Context context = appContext();
            if (context != null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }
        }
        return bitmap;
    }

    /**
     * The application's context, taken from the running process (the factory's callers pass none).
     */
    public static Context appContext() {
        try {
            // A reflective call on a static method, hence the null receiver; any failure returns
            // null.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
