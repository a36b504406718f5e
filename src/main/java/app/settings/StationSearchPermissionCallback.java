package app.settings;

import com.braviria.ryc.ui.station.StationSearchMapActivity;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/** 搜索结果地图页的定位权限结果：授予后更新当前位置和城市，拒绝时弹出去设置的提醒。 */
public class StationSearchPermissionCallback implements OnPermissionCallback {
    public final StationSearchMapActivity activity;

    public StationSearchPermissionCallback(StationSearchMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            activity.updateAddress();
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        activity.reminderDialog.show();
    }
}
