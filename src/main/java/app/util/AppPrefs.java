/*
 * Wraps SharedPreferences in static getters and setters, each opening a named preference file in
 * private mode and reading or writing one key in it. Keys are spread over several files: Uuid,
 * ChargeCard, ExpiredTime, Mobile, Name and Status under "User"; Token, UserName and UserPassword
 * under "Login"; Cookie under "Session"; City under "Location"; SearchHistory under "Search"; and
 * three boolean flags each in a file of its own. A getter finds a value only if it names the same
 * file and key as its setter, so both strings must change together. Every method checks for a null
 * Context first and then returns a default or does nothing.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Writes with apply(), which updates the in-memory values at once and saves to disk in the
     * background, so a getUuid right after this call already sees the new value while the disk
     * write may still be pending. All setters below follow the same pattern.
     */
    public static void setUuid(Context context, String uuid) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        sp.edit().putString("Uuid", uuid).apply();
    }

    /**
     * Returns true both for a null context and when the key was never written, so the flag reads
     * as set until setHomeLocationDialog stores false; isShowSplash and isStartDialog follow the
     * same rule with their own files and keys.
     */
    public static boolean isHomeLocationDialog(Context context) {
        if(context == null) return true;
        SharedPreferences sp = context.getSharedPreferences("HomeLocation", Context.MODE_PRIVATE);
        return sp.getBoolean("HomeLocationDialog", true);
    }

    public static boolean isShowSplash(Context context) {
        if(context == null) return true;
        SharedPreferences sp = context.getSharedPreferences("splash", Context.MODE_PRIVATE);
        return sp.getBoolean("showSplash", true);
    }

    public static boolean isStartDialog(Context context) {
        if(context == null) return true;
        SharedPreferences sp = context.getSharedPreferences("start", Context.MODE_PRIVATE);
        return sp.getBoolean("startDialog", true);
    }

    public static String getChargeCard(Context context) {
        // String getters return "" for a null context and, when the key is absent, the empty
        // default passed to getString, so callers cannot tell a missing value from a stored empty
        // one.
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return sp.getString("ChargeCard", "");
    }

    /**
     * Unlike the other getters, the fallback comes from the caller: the stored city if one exists,
     * otherwise the city argument; e.g. getCity(ctx, "X") with nothing stored gives "X", but a
     * null context gives "" rather than the argument.
     */
    public static String getCity(Context context, String city) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("Location", Context.MODE_PRIVATE);
        return sp.getString("City", city);
    }

    public static String getCookie(Context context) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
        return sp.getString("Cookie", "");
    }

    public static String getExpiredTime(Context context) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return sp.getString("ExpiredTime", "");
    }

    public static String getToken(Context context) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        return sp.getString("Token", "");
    }

    public static String getUserName(Context context) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        return sp.getString("UserName", "");
    }

    public static String getUserPassword(Context context) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        return sp.getString("UserPassword", "");
    }

    public static String getMobile(Context context) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return sp.getString("Mobile", "");
    }

    public static String getName(Context context) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return sp.getString("Name", "");
    }

    public static String getSearchHistory(Context context) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("Search", Context.MODE_PRIVATE);
        return sp.getString("SearchHistory", "");
    }

    /**
     * Returns -1 both for a null context and when no status was stored, so a stored -1 looks the
     * same as no status at all.
     */
    public static int getStatus(Context context) {
        if(context == null) return -1;
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return sp.getInt("Status", -1);
    }

    public static String getUuid(Context context) {
        if(context == null) return "";
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        return sp.getString("Uuid", "");
    }

    public static void setChargeCard(Context context, String chargeCard) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        sp.edit().putString("ChargeCard", chargeCard).apply();
    }

    /**
     * SharedPreferences treats a null value in putString as removing the key, so setCity(ctx,
     * null) makes a later getCity fall back to its argument; the other string setters likewise
     * remove their key when given null.
     */
    public static void setCity(Context context, String city) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("Location", Context.MODE_PRIVATE);
        sp.edit().putString("City", city).apply();
    }

    public static void setCookie(Context context, String cookie) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
        sp.edit().putString("Cookie", cookie).apply();
    }

    public static void setExpiredTime(Context context, String expiredTime) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        sp.edit().putString("ExpiredTime", expiredTime).apply();
    }

    public static void setHomeLocationDialog(Context context, boolean dialog) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("HomeLocation", Context.MODE_PRIVATE);
        sp.edit().putBoolean("HomeLocationDialog", dialog).apply();
    }

    public static void setToken(Context context, String token) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        sp.edit().putString("Token", token).apply();
    }

    /**
     * The login fields share the "Login" file, separate from the "User" file that holds Mobile,
     * Name and the other account values.
     */
    public static void setUserName(Context context, String userName) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        sp.edit().putString("UserName", userName).apply();
    }

    public static void setUserPassword(Context context, String userPassword) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        sp.edit().putString("UserPassword", userPassword).apply();
    }

    public static void setMobile(Context context, String mobile) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        sp.edit().putString("Mobile", mobile).apply();
    }

    public static void setName(Context context, String name) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        sp.edit().putString("Name", name).apply();
    }

    public static void setSearchHistory(Context context, String searchHistory) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("Search", Context.MODE_PRIVATE);
        sp.edit().putString("SearchHistory", searchHistory).apply();
    }

    public static void setShowSplash(Context context, boolean showSplash) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("splash", Context.MODE_PRIVATE);
        sp.edit().putBoolean("showSplash", showSplash).apply();
    }

    public static void setStartDialog(Context context, boolean startDialog) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("start", Context.MODE_PRIVATE);
        sp.edit().putBoolean("startDialog", startDialog).apply();
    }

    /**
     * Stored with putInt, so this key must be read with getInt as getStatus does; reading it with
     * getString would throw ClassCastException.
     */
    public static void setStatus(Context context, int status) {
        if(context == null) return;
        SharedPreferences sp = context.getSharedPreferences("User", Context.MODE_PRIVATE);
        sp.edit().putInt("Status", status).apply();
    }

}
