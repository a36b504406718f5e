package app.collection;

import com.braviria.ryc.ui.me.MyCollectionActivity;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/** 我的收藏的定位权限结果：授予后开始定位并按新位置刷新列表，拒绝时弹出定位提醒。 */
public class MyCollectionPermissionCallback implements OnPermissionCallback {
    public final MyCollectionActivity activity;

    public MyCollectionPermissionCallback(MyCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            activity.setupLocationClient();
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        activity.dialog.show();
    }
}
