package app.util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 安全读取接口返回的 Map 中的值
 */
public class ConvertUtil {

    public static String toStringSafe(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    // 值为空或类型不符时返回默认值
    @SuppressWarnings("unchecked")
    public static <T> T firstNonEmpty(Object value, T fallback) {
        if (value == null || "".equals(value)) return fallback;
        if (fallback instanceof Map && !(value instanceof Map) || fallback instanceof List && !(value instanceof List)) {
            return fallback;
        }
        return (T) value;
    }

    public static String formatDecimal(Object number, int scale) {
        return BigDecimal.valueOf(toDouble(number)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static Double toDouble(Object value) {
        return toDoubleOrDefault(value, 0d);
    }

    public static double toDoubleOrDefault(Object value, double fallback) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(toStringSafe(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static Integer toInteger(Object value) {
        return toIntegerOrDefault(value, 0);
    }

    public static Integer toIntegerOrDefault(Object value, int fallback) {
        return (int) toDoubleOrDefault(value, fallback);
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        String text = toStringSafe(value).trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
