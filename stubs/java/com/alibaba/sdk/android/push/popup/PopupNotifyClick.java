// Stand-in for the Aliyun push SDK (not served here): shows a pushed notification that opens the activity it names, and reads the notification behind an Intent. Extras: "title", "summary" (String) and "extraMap" (a JSON object string or a Bundle of strings).
package com.alibaba.sdk.android.push.popup;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * onCreate calls listener.onSysNoticeOpened(title, summary, extraMap) only when the Intent carries
 * at least one of the extras "title", "summary", "extraMap" (a notification click); extraMap is
 * never null (empty when absent or unreadable).
 */
public class PopupNotifyClick {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_MAP = "extraMap";

    private final PopupNotifyClickListener listener;

    public PopupNotifyClick(PopupNotifyClickListener listener) {
        this.listener = listener;
    }

    public void onCreate(Activity activity, Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (listener == null || extras == null
                || !(extras.containsKey(EXTRA_TITLE) || extras.containsKey(EXTRA_SUMMARY) || extras.containsKey(EXTRA_MAP))) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        Object raw = extras.get(EXTRA_MAP);
        if (raw instanceof Bundle) {
            Bundle b = (Bundle) raw;
            for (String key : b.keySet()) {
                Object v = b.get(key);
                map.put(key, v != null ? String.valueOf(v) : null);
            }
        } else if (raw instanceof String) {
            try {
                JSONObject json = new JSONObject((String) raw);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, json.isNull(key) ? null : String.valueOf(json.get(key)));
                }
            } catch (JSONException e) {
                map.clear();
            }
        }
        listener.onSysNoticeOpened(extras.getString(EXTRA_TITLE), extras.getString(EXTRA_SUMMARY), map);
    }

    /**
     * A push arrived (there is no push server here: the run hands it in): posts a system
     * notification whose click opens the named activity with "title", "summary" and "extraMap"
     * (as a JSON object string), as the SDK's notification click does.
     */
    public static void showNotification(Context context, int id, String title, String summary,
                                        String activityClassName, Map<String, String> extraMap) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent().setComponent(new ComponentName(context, activityClassName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_SUMMARY, summary)
                .putExtra(EXTRA_MAP, new JSONObject(extraMap).toString());
        PendingIntent click = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new Notification.Builder(context, "push").setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(summary).setContentIntent(click).setAutoCancel(true).build());
    }
}
