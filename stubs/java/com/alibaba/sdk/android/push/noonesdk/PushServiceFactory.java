// Stand-in for the Aliyun push SDK (not served here): hands out the single CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.markInitialized();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
