package app.crash.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class CircleCropTransformation extends e.d.a.n.m.c.e_2 {

    @Override
    public Bitmap c(@NonNull e.d.a.n.k.z.e_2 pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }
    public static  Bitmap circleCrop(e.d.a.n.k.z.e_2 pool, Bitmap source) {
        if (source == null) return null;
        // The crop is centred on the shorter side. A 300×200 source gives a 200×200 square
        // starting at x=50, y=0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);


        // The output comes from the pool and is always size×size; outWidth and outHeight are
        // ignored.
        Bitmap result = pool.d(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        BitmapShader shader =
                new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        // Only pixels inside the inscribed circle are painted from the shader.
        canvas.drawCircle(r, r, r, paint);
        return result;
    }
    @Override public void a(@NonNull MessageDigest messageDigest) {
    }
}
