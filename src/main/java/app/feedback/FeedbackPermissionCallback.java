package app.feedback;

import com.braviria.ryc.ui.me.feedback.FeedbackActivity;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.util.ToastHelper;

/** 反馈页的相机和存储权限结果：授予后弹出拍照/相册选择，永久拒绝时弹出去设置的提醒。 */
public class FeedbackPermissionCallback implements OnPermissionCallback {
    public final FeedbackActivity activity;

    public FeedbackPermissionCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (all) {
            activity.photoPopup.show();
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        if (never) {
            activity.permissionPopup.show();
        } else {
            ToastHelper.showToast("相机权限被拒绝");
        }
    }
}
