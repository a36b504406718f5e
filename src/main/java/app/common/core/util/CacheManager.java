package app.common.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/** 应用缓存（内部缓存目录和外部缓存目录）的大小统计与清除。 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    public String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private long folderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += folderSize(child);
        }
        return size;
    }

    private void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }

    // 例：0 → 0.00K，1536 → 1.50K，3145728 → 3.00M
    private String formatSize(long bytes) {
        String[] units = {"K", "M", "G", "T"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
