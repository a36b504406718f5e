/*
 * Identifies the device's ROM and brand in three ways. getSystemProperty reads a property by
 * reflection, readGetprop runs the getprop shell command, and the Build BRAND, MANUFACTURER and
 * DISPLAY fields are matched as text. isRom detects once and caches a label in the static romName,
 * with lastProp holding the raw value behind it; isEmui, isFlyme, isMiui, isOppo and isVivo only
 * compare against that cache. The other checks re-read on every call.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class RomUtils {

    /**
     * Set on the first isRom call and never reset, so detection runs at most once per process
     * unless a caller assigns it.
     */
    public static String romName;
    /**
     * Holds the raw property value or display string that decided romName, or "unknown" when the
     * manufacturer fallback was used.
     */
    public static String lastProp;

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        String value = "";
        Class<?> c;
        try {
            // SystemProperties is reached by reflection. Any failure, including a missing class or
            // method, is printed and the empty default is returned.
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The static get is invoked with "" as its default, so a missing key also yields "".
            value = (String) get.invoke(c, key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isColorOs() {
        // Unlike isOppo, this reads through reflection on each call and uses no cache.
        String value = getSystemProperty("ro.build.version.opporom"); //ColorOS
        if (!TextUtils.isEmpty(value)) {
            return true;
        }
        return false;
    }

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isFlyme() {
        return isRom("FLYME");
    }

    public static boolean isVivoRom() {
        String value = getSystemProperty("ro.vivo.os.version");  //VIVO
        if (!TextUtils.isEmpty(value)) {
            return true;
        }
        return false;
    }

    public static boolean isHuawei() {
        // Matches the manufacturer only, lowercased so case does not matter; unlike isBrand, the
        // brand is ignored.
        if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            return true;
        }
        return false;
    }

    public static boolean isMiuiRom() {
        // Reads the same property that isRom tries first, but through reflection and without
        // caching.
        String value = getSystemProperty("ro.miui.ui.version.name"); // xiaomi 
        if (!TextUtils.isEmpty(value)) {
            return true;
        }
        return false;
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isOppo() {
        return isRom("OPPO");
    }

    public static boolean isVivo() {
        return isRom("VIVO");
    }

    public static boolean isXiaomi() {
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            return true;
        }
        return false;
    }

    public static boolean isOppoManufacturer(){
        if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            return true;
        }
        return false;
    }

    public static boolean isVivoManufacturer(){
        if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
            return true;
        }
        return false;
    }

    // 按品牌判断：Build.BRAND 或 Build.MANUFACTURER 含有该名称
    public static boolean isBrand(String name) {
        // Only the combined string is lowercased, so name must already be lowercase to match. For
        // example, BRAND "Ab" and MANUFACTURER "Cd" give "ab cd", which contains "ab" but never
        // "Ab".
        return (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase().contains(name);
    }

    public static boolean isHonor() {
        return isBrand("honor");
    }

    public static boolean isRedmi() {
        return isBrand("redmi");
    }

    public static boolean isBlackShark() {
        return isBrand("blackshark");
    }

    public static boolean isRealme() {
        return isBrand("realme");
    }

    public static boolean isOnePlus() {
        return isBrand("oneplus");
    }

    public static boolean isIqoo() {
        return isBrand("iqoo");
    }

    /**
     * 获取rom名称
     *
     * @param rom rom名称字符串常量
     * @return 是否是指定rom
     */
    public static boolean isRom(String rom) {
        // A cached label answers every later call without starting getprop again.
        if (romName != null) {
            return romName.equals(rom);
        }

        // Properties are tried in a fixed order and the first non-empty one wins, so a device
        // exposing several of them gets the earliest label.
        if (!TextUtils.isEmpty(lastProp = readGetprop("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(lastProp = readGetprop("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(lastProp = readGetprop("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(lastProp = readGetprop("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(lastProp = readGetprop("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else {
            // No property matched, so Build.DISPLAY is checked for the text FLYME in any letter
            // case.
            lastProp = Build.DISPLAY;
            if (lastProp.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                lastProp = "unknown";
                // As a last resort the uppercased manufacturer becomes the label, so a
                // manufacturer "abc" makes isRom("ABC") true.
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(rom);
    }

    /**
     * 读取getProp
     *
     * @param propName 要getProp的名字
     * @return getprop
     */
    public static String readGetprop(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process process = null;
        try {
            // Starts a separate process on each call and reads only its first output line, which
            // is null if it printed nothing.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            process = p;
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            String p = "Unable to read prop " + propName;
            // An IOException from starting or reading the process yields null, which isRom treats
            // as empty.
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The process's error stream is closed and the process destroyed whether or not
            // reading succeeded.
            if (process != null) {
                try {
                    process.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                process.destroy();
            }
        }
        return line;
    }
}
