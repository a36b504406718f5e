/*
 * Binds and unbinds a push account through the cloud push service from PushServiceFactory. The
 * latest callback outcome is kept in the public bound field. Each instance made by create() has
 * its own bound flag, which the callbacks of both methods write.
 */
package app.util;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class PushAccountManager {
    /**
     * Written only by the callbacks: true after a success callback and false after a failure
     * callback.
     */
    public boolean bound = false;

    public static PushAccountManager create() {
        return new PushAccountManager();
    }

    /**
     * Returns bound as read right after the request is handed over. It reflects only callbacks
     * that have run by then, which can be an earlier call's outcome, and the context argument is
     * not used.
     */
    public boolean bindAccount(String account, Context context) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                bound = true;
                LogUtils.logVerbose("MyMessageReceiver", "bindSuccess:" + s);
            }

            @Override
            public void onFailed(String s, String s1) {
                bound = false;
                // Logging goes to LogUtils, whose methods discard the message.
                LogUtils.logVerbose("MyMessageReceiver", "bindFailed:" + s + ",," + s1);
            }

        });
        return bound;
    }

    /**
     * Returns bound as it stands when unbindAccount returns, with the same timing as bindAccount.
     */
    public boolean unbindAccount(String account, Context context) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                bound = true;
                LogUtils.logVerbose("MyMessageReceiver", "unBindSuccess:" + s);
            }

            @Override
            public void onFailed(String s, String s1) {
                bound = false;
                LogUtils.logVerbose("MyMessageReceiver", "unBindFailed:" + s + ",," + s1);
            }
        });
        return bound;
    }
}
