package app.util;

import android.content.Context;

public class WeChatUtil {

    public static boolean isWeChatInstalled(Context context) {
        if (ApkUpdater.isPackageInstalled(context, "com.tencent.mm")) {
            return true;
        }
        ToastHelper.showToast("请先安装微信");
        return false;
    }
}
