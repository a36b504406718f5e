/*
 * Glide bitmap transformation that center-crops to the requested size, then rounds the corners
 * with TransformationUtils, zeroing the two bottom radii for TOP. getKey builds one string from
 * radius and corner type. That string feeds the disk cache key, equals and hashCode, so two
 * instances with the same settings count as the same transformation.
 */
package com.braviria.ryc.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops the image to the target size, then rounds its corners by radius px: all four (ALL) or
 * only the two top ones (TOP, for a card image with text below it).
 */
public class RoundCornersTransformation extends BitmapTransformation {
    public int radius;
    public CornerType cornerType;

    public RoundCornersTransformation(Context context, int radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Radii go top-left, top-right, bottom-right, bottom-left, so TOP with radius 12 gives 12,
        // 12, 0, 0.
        float bottom = cornerType == CornerType.TOP ? 0 : radius;
        return TransformationUtils.roundedCorners(pool, cropped, radius, radius, bottom, bottom);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getKey().getBytes(Charset.forName("UTF-8")));
    }

    public String getKey() {
        // Must change whenever the output would change, or Glide serves a cached bitmap made with
        // other settings.
        return "com.braviria.ryc.glide.RoundCornersTransformation:" + radius + ":" + cornerType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornersTransformation && getKey().equals(((RoundCornersTransformation) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public enum CornerType {
        ALL, TOP
    }
}
