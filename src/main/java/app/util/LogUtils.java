/*
 * Offers four logging levels that take a tag and a message; PushAccountManager calls them, and
 * each returns at once with both arguments ignored.
 */
package app.util;

/**
 * 日志输出已关闭，以下方法均不执行任何操作
 */
public class LogUtils {

    public static void logVerbose(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

}
