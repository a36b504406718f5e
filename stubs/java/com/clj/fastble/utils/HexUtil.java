// Stand-in for the FastBle library (not served here): byte arrays as hex text.
package com.clj.fastble.utils;

public final class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /** Two lower-case hex digits per byte, no separators; "" for null. */
    public static String formatHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
