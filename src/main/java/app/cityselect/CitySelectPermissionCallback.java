package app.cityselect;

import com.braviria.ryc.ui.home.CitySelectActivity;
import com.braviria.ryc.utils.PermissionUtil;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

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
        PermissionUtil.onLocationDenied(activity, never);
    }
}
