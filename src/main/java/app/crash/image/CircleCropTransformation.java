/*
 * Glide bitmap transformation that cuts the largest centred square out of the source and draws it
 * as a circle filling a square bitmap taken from Glide's pool. outWidth and outHeight are ignored,
 * so the result's side is always the source's shorter side.
 */
package app.crash.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransformation extends BitmapTransformation {

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }
    public static  Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // For a 300 by 200 source, size is 200, x is 50 and y is 0, which trims 50 pixels from
        // each side.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);


        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        BitmapShader shader =
                new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // Centre and radius are both half the side, so the circle touches all four edges and
        // pixels outside it are not drawn.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }
    @Override public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    }
}
