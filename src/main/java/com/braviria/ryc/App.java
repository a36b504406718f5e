/*
 * Application subclass that, on start, stores itself as the static context, reads the version name
 * and hooks up crash logging. Unless AppPrefs.isStartDialog reports true, it also brings up the
 * map, navigation and push SDKs. Crash records are built here as type/happenTime/remark maps and
 * sent back by uploadCrashLogs on a worker thread, which deletes each file once its upload
 * succeeds. Every static accessor goes through getContext, so they work only after onCreate has
 * set instance. Most user fields are stored through AppPrefs, and a few go straight into the
 * "User" preferences.
 */
package com.braviria.ryc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.NaviSetting;

import app.crash.CrashHandler;
import app.net.ApiClient;
import app.util.AppPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 应用：保存全局参数，用户信息存于 AppPrefs
 */
public class App extends Application {
    public static App instance;
    // 后台参数
    public static Map<String, String> configMap = new HashMap<>();
    // 地图类型：1 高德地图，其它 LK 地图
    public static int mapType;
    public static String versionName = "";
    public static boolean permissionTipShown;
    public static double latitude, longitude;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since every static helper below, initSdk included, reads the context through
        // it.
        instance = this;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure leaves an empty version name.
            versionName = "";
        }
        CrashHandler.getInstance().init(this, (source, message, trace) -> {
            Map<String, String> infos = new LinkedHashMap<>();
            // These are the keys uploadCrashLogs reads back; type "1" is parsed there with
            // Integer.parseInt.
            infos.put("type", "1");
            infos.put("happenTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            // Message and trace are joined, trimmed, and newlines turned into tabs to keep the
            // remark on one line; e.g. "boom" with trace "at a\nat b" gives "boom at a\tat b".
            infos.put("remark", (message + " " + trace).trim().replace('\n', '\t'));
            return infos;
        });
        // 同意隐私政策后才初始化SDK
        if (!AppPrefs.isStartDialog(this)) {
            initSdk();
        }
    }

    public static void initSdk() {
        Context context = getContext();
        // The privacy shown/agreed flags for AMap location, maps and navigation are set before
        // push init and before the crash upload.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        NaviSetting.updatePrivacyShow(context, true, true);
        NaviSetting.updatePrivacyAgree(context, true);
        PushServiceFactory.init(context);
        uploadCrashLogs();
    }

    // 上传上次运行留下的崩溃日志，成功后删除
    public static void uploadCrashLogs() {
        // Network calls run off the main thread, and the files are sent one at a time.
        new Thread(() -> {
            for (File file : CrashHandler.getLogFiles(getContext())) {
                Map<String, String> infos = CrashHandler.readLogFile(file);
                try {
                    // A non-success response keeps the file for a later call. Any exception, a
                    // missing or non-numeric type included, ends this run and leaves the remaining
                    // files too.
                    if (ApiClient.createApi("https://app.example")
                            .uploadException(Integer.parseInt(infos.get("type")), infos.get("happenTime"), infos.get("remark")).execute().isSuccessful()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Separate "User" preferences file, written directly by the session key, login time and avatar
     * setters.
     */
    public static SharedPreferences user() {
        return getContext().getSharedPreferences("User", Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return AppPrefs.getToken(getContext());
    }

    public static void setToken(String token) {
        AppPrefs.setToken(getContext(), token);
    }

    public static String getUserName() {
        return AppPrefs.getUserName(getContext());
    }

    public static void setUserName(String userName) {
        AppPrefs.setUserName(getContext(), userName);
    }

    public static String getPassword() {
        return AppPrefs.getUserPassword(getContext());
    }

    public static void setPassword(String password) {
        AppPrefs.setUserPassword(getContext(), password);
    }

    public static String getMobile() {
        return AppPrefs.getMobile(getContext());
    }

    public static void setMobile(String mobile) {
        AppPrefs.setMobile(getContext(), mobile);
    }

    /**
     * Reads the charge card value that setChargeCard writes.
     */
    public static String getCardNumber() {
        return AppPrefs.getChargeCard(getContext());
    }

    public static void setChargeCard(String chargeCard) {
        AppPrefs.setChargeCard(getContext(), chargeCard);
    }

    public static void setExpiredTime(String expiredTime) {
        AppPrefs.setExpiredTime(getContext(), expiredTime);
    }

    public static void setName(String name) {
        AppPrefs.setName(getContext(), name);
    }

    /**
     * Returns the stored name, as written by setName.
     */
    public static String getUserInfo() {
        return AppPrefs.getName(getContext());
    }

    public static void setUuid(String uuid) {
        AppPrefs.setUuid(getContext(), uuid);
    }

    public static void setStatus(int status) {
        AppPrefs.setStatus(getContext(), status);
    }

    public static void setSessionKey(String sessionKey) {
        user().edit().putString("SessionKey", sessionKey).apply();
    }

    public static void setLoginTime(String loginTime) {
        user().edit().putString("LoginTime", loginTime).apply();
    }

    public static void setAvatar(String avatar) {
        user().edit().putString("Avatar", avatar).apply();
    }

    public static String getCookie() {
        return AppPrefs.getCookie(getContext());
    }

    public static void setCookie(String cookie) {
        AppPrefs.setCookie(getContext(), cookie);
    }

    /**
     * Empty string when no city has been saved.
     */
    public static String getCity() {
        return AppPrefs.getCity(getContext(), "");
    }

    public static void setCity(String city) {
        AppPrefs.setCity(getContext(), city);
    }

    /**
     * Built fresh from the static fields on each call, with provider name "app". Both coordinates
     * are 0 until setLocation runs.
     */
    public static Location getLocation() {
        Location location = new Location("app");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static void setLocation(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }
}
