package app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/** 拍照和相册选图，结果回到调用页的 onActivityResult。 */
public class CameraUtil {

    // 拍照写入 dir/fileName；7.0 起通过 FileProvider 把文件交给相机
    public static void openCamera(int requestCode, Activity activity, File dir, String fileName, String fileProviderAuthority) {
        ImageUtils.ensureDirectory(dir);
        File file = new File(dir, fileName);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, fileProviderAuthority, file) : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openGallery(int requestCode, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        ImageUtils.saveBitmapToPath(bitmap, path, Bitmap.CompressFormat.JPEG);
    }
}
