/*
 * Helpers for bitmaps in memory and on disk: re-encoding a bitmap as JPEG at a chosen quality,
 * scaling it, decoding it from a file and writing it to a file. On the write path, a path string
 * goes through toFile and then ensureFile, which creates any missing parent folders and the empty
 * file before the bitmap is streamed out. closeQuietly closes the streams in finally blocks. The
 * plain compress and scale variants delegate to the AndRecycle variants with recycle false, so the
 * caller keeps ownership of the source bitmap.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.IntRange;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtils {

    /**
     * Closes each non-null argument in order. An IOException from one is printed and the loop goes
     * on to the rest, and a null array is ignored.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;

        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩图片
     * 注意：本函数内部不会回收原位图
     */
    public static Bitmap compressBitmap(Bitmap original,
                                        @IntRange(from = 0, to = 100) int quality) {
        return compressBitmapAndRecycle(original, quality, false);
    }

    /**
     * 压缩图片
     */
    public static Bitmap compressBitmapAndRecycle(Bitmap original,
                                                  @IntRange(from = 0, to = 100) int quality,
                                                  boolean recycle) {
        // Null or zero-size input yields null before any encoding.
        if (isInvalidBitmap(original)) return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Round-trips through JPEG bytes: the result is a newly decoded bitmap of the same size
        // with lossy content, so a lower quality gives fewer bytes and more artifacts.
        original.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bytes = baos.toByteArray();
        // The source is recycled only after its bytes are captured, because recycling before
        // compress would leave nothing to encode.
        if (recycle && !original.isRecycled()) {
            original.recycle();
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 缩放图片
     * 注意：本函数内部不会回收原位图
     */
    public static Bitmap scaleBitmap(Bitmap original, int newWidth, int newHeight) {
        return scaleBitmapAndRecycle(original, newWidth, newHeight, false);
    }

    /**
     * 保证文件夹存在
     */
    public static boolean ensureDirectory(File file) {
        if (file == null) return false;

        // An existing path counts only if it is a directory, so a regular file at that path
        // returns false without creating anything. Otherwise mkdirs builds the whole chain of
        // missing folders.
        return (file.exists()) ? file.isDirectory() : file.mkdirs();
    }

    /**
     * 保证文件存在（注：如果文件路径不存在，会自动创建）
     */
    public static boolean ensureFile(File file) {
        if (file == null) return false;

        if (file.exists()) {
            return file.isFile();
        } else {
            // A file with no parent, such as new File("a.png"), gets null from getParentFile, so
            // ensureDirectory returns false and no file is created.
            if (ensureDirectory(file.getParentFile())) {
                try {
                    // createNewFile returns false if the file appeared between the exists check
                    // and this call.
                    return file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    public static Bitmap decodeFile(File file) {
        if (file == null) return null;

        Bitmap bitmap = null;
        BufferedInputStream bi = null;
        try {
            bi = new BufferedInputStream(new FileInputStream(file));
            // decodeStream yields null for data it cannot decode, so callers must check the result
            // even when the file opened.
            bitmap = BitmapFactory.decodeStream(bi);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // bi stays null if opening the file threw, and closeQuietly skips nulls.
            ImageUtils.closeQuietly(bi);
        }
        return bitmap;
    }

    public static File toFile(String pathname) {
        // Null, empty or whitespace-only paths become null, which saveBitmap then rejects through
        // ensureFile.
        return isBlank(pathname) ? null : new File(pathname);
    }

    /**
     * 缩放图片
     */
    public static Bitmap scaleBitmapAndRecycle(Bitmap original, int newWidth, int newHeight,
                                               boolean recycle) {
        if (isInvalidBitmap(original)) return null;
        // The last argument turns on filtering while resampling to the new size.
        Bitmap bitmap = Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
        if (recycle && !original.isRecycled()) {
            original.recycle();
        }
        return bitmap;
    }

    public static boolean isInvalidBitmap(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    public static boolean isBlank(String pathname) {
        if (pathname == null) return true;

        // Checks each char with Character.isWhitespace, so " \t" is blank and " a" is not.
        for (int i = 0, len = pathname.length(); i < len; ++i) {
            if (!Character.isWhitespace(pathname.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean saveBitmap(Bitmap bitmap, File path, Bitmap.CompressFormat fmt, boolean recycle) {
        // An invalid bitmap fails before anything touches disk, and a valid one fails when the
        // target cannot be made as a regular file.
        if (isInvalidBitmap(bitmap) || !ensureFile(path)) {
            return false;
        }

        System.out.println(bitmap.getWidth() + ", " + bitmap.getHeight());

        boolean ret = false;
        BufferedOutputStream bo = null;
        try {
            bo = new BufferedOutputStream(new FileOutputStream(path));
            // Encodes at the fixed quality 100, and compress's boolean result becomes the return
            // value.
            ret = bitmap.compress(fmt, 100, bo);
            // Recycling waits until compress has finished writing, and it is skipped if an
            // exception occurs before this point.
            if (recycle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        } finally {
            ImageUtils.closeQuietly(bo);
        }
        return ret;
    }

    public static boolean saveBitmapToPath(Bitmap bitmap, String path, Bitmap.CompressFormat fmt) {
        // Never recycles the bitmap, and a blank path makes toFile return null, so the call
        // returns false.
        return saveBitmap(bitmap, toFile(path), fmt, false);
    }
}
