/*
 * Converts between ARGB ints and "#RRGGBBAA" strings, moving alpha from the top byte to the end
 * and back.
 */
package com.lk.mapsdk.map.platform.utils;

/**
 * 颜色与 RGBA 文本互转。文本形如 #RRGGBBAA（也接受 #RRGGBB，透明度取 FF）。
 */
public final class ColorUtils {

    /**
     * 例：0x80FF0000（半透明红）→ "#FF000080"。
     */
    public static String colorToRgbaString(int color) {
        // The unsigned shift >>> keeps alpha within 0..255 even when the int is negative.
        return String.format("#%02X%02X%02X%02X", (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, (color >>> 24));
    }

    /**
     * colorToRgbaString 的逆运算，返回 ARGB 整数。null 或格式不对时返回 0（全透明）。
     */
    public static int rgbaToColor(String rgba) {
        if (rgba == null || !rgba.startsWith("#") || (rgba.length() != 7 && rgba.length() != 9)) {
            return 0;
        }
        try {
            long value = Long.parseLong(rgba.substring(1), 16);
            if (rgba.length() == 7) {
                // For example "#00FF00" becomes 0xFF00FF00, opaque green.
                return (int) (0xFF000000L | value);
            }
            // Example: "#FF000080" parses to 0xFF000080; its low byte 0x80 becomes alpha and the
            // shift leaves 0xFF0000, giving 0x80FF0000.
            return (int) (((value & 0xFF) << 24) | (value >> 8));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
