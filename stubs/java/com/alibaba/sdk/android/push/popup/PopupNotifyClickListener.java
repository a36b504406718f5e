// Stand-in for the Aliyun push SDK (not served here): told about the system notification that opened an activity.
package com.alibaba.sdk.android.push.popup;

import java.util.Map;

public interface PopupNotifyClickListener {
    void onSysNoticeOpened(String title, String content, Map<String, String> extraMap);
}
