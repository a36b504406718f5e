/*
 * Permission helpers for the app's pages. requestPermissions collects the descriptions of the
 * groups that still have an ungranted permission and shows them in one dialog. Only the confirm
 * button calls onGranted, after which the caller asks the system. The other methods check results,
 * permission and location-service state, open the app's or the location settings, and show denial
 * toasts.
 */
package com.braviria.ryc.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.util.ToastHelper;

/**
 * 权限说明：申请前先告诉用户权限的用途，用户同意后回调 onGranted，由调用方再去申请系统权限
 * （XXPermissions）。权限都已授予时直接回调，不再弹说明。
 */
public class PermissionUtil {

    /**
     * Each constant pairs the text shown in the dialog with the system permissions it covers.
     */
    public enum permissionCodes {
        CAMERA("相机权限：用于扫码充电、拍摄头像和反馈图片", Manifest.permission.CAMERA),
        LOCATION("定位权限：用于查找附近的充电站和导航", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        CALL_PHONE("电话权限：用于拨打客服电话", Manifest.permission.CALL_PHONE),
        EXTERNAL_STORAGE("存储权限：用于保存和选择图片", Manifest.permission.WRITE_EXTERNAL_STORAGE);

        public final String desc;
        public final String[] permissions;

        permissionCodes(String desc, String... permissions) {
            this.desc = desc;
            this.permissions = permissions;
        }
    }

    public interface PermissionCallback {
        void onGranted();
    }

    public static void requestPermissions(Context context, permissionCodes[] codes, PermissionCallback callback) {
        StringBuilder message = new StringBuilder();
        for (permissionCodes code : codes) {
            // One missing permission is enough to list the group once; e.g. LOCATION with fine
            // denied but coarse granted is still shown.
            for (String permission : code.permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    message.append(code.desc).append('\n');
                    break;
                }
            }
        }
        // When nothing is missing, an empty codes array included, the callback runs at once with
        // no dialog.
        if (message.length() == 0) {
            callback.onGranted();
            return;
        }
        // Cancel only closes the dialog, so the callback does not run on that path.
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage(message.toString().trim())
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> callback.onGranted())
                .show();
    }

    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        // An empty result array counts as not granted.
        return grantResults.length > 0;
    }

    // 定位服务（GPS 或网络定位）是否开启
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets this start from a non-activity context.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // 定位权限被拒绝；永久拒绝时去设置页（结果码 1025 由页面处理）
    public static void onLocationDenied(Activity activity, boolean never) {
        ToastHelper.showToast("定位权限被拒绝");
        // Only a permanent denial opens the settings page; the activity receives its result under
        // request code 1025.
        if (never) {
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)), 1025);
        }
    }

    /**
     * Only shows a toast; the activity argument is not used.
     */
    public static void handlePermissionDenied(Activity activity) {
        ToastHelper.showToast("定位权限被拒绝，可在设置中开启");
    }
}
