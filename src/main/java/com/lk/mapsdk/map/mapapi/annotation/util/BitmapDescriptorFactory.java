/*
 * Static helpers that build a BitmapDescriptor from a resource id, an existing Bitmap or a
 * rendered View.
 */
package com.lk.mapsdk.map.mapapi.annotation.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 创建 BitmapDescriptor。
 */
public final class BitmapDescriptorFactory {

    /**
     * Decoding is deferred to the first getBitmap call.
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    /**
     * 把 View 按其自身大小绘制成图片；null 或大小为 0 时返回 null。
     */
    public static BitmapDescriptor fromView(View view) {
        if (view == null) {
            return null;
        }
        // An UNSPECIFIED spec lets the view take whatever size it asks for, with no parent limit.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // Layout must come before draw so the view and its children have positions.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so transparent parts of the view stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
