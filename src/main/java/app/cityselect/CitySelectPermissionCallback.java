package app.cityselect;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.braviria.ryc.ui.home.CitySelectActivity;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.util.ToastHelper;

/** 城市选择页的定位权限结果：授予后定位城市，永久拒绝时去设置页（结果码 1025 由页面处理）。 */
public class CitySelectPermissionCallback implements OnPermissionCallback {
    public final CitySelectActivity activity;

    public CitySelectPermissionCallback(CitySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            activity.locateCity();
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        ToastHelper.showToast("定位权限被拒绝");
        if (never) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, 1025);
        }
    }
}
