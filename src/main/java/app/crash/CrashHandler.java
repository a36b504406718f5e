/*
 * Installs itself as the default uncaught-exception handler, asks a caller-supplied
 * CrashInfoProvider for key/value details of each crash, and saves them as "key:value" lines in a
 * file named by the MD5 of the stack trace. init must run before any crash, because it stores the
 * provider, the application context and the previous default handler that uncaughtException
 * forwards to. Files go to a "log" folder in external app storage when possible, and otherwise to
 * one in internal storage. getLogFiles and readLogFile read them back from the same two folders.
 */
package app.crash;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import app.util.LogUtils;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
		public Context context;
		public Thread.UncaughtExceptionHandler defaultHandler;

		public CrashInfoProvider provider;
		public static CrashHandler instance;

		public static CrashHandler getInstance() {
			if (instance == null) {
				instance = new CrashHandler();
			}
			return instance;
		}

		public static boolean isMapEmpty(Map<?, ?> map) {
			return (map == null || map.isEmpty());
		}
		public static boolean isListEmpty(List<?> list) {
			return (list == null || list.isEmpty());
		}

    public static boolean isArrayEmpty(Object[] arr) {
        return (arr == null || arr.length == 0);
    }

		/**
		 * Returns files from the external "log" folder, only when external storage is mounted,
		 * followed by those from the internal one; a missing or empty folder adds nothing.
		 */
		public static List<File> getLogFiles(Context context) {
		    List<File> files = new ArrayList<File>();
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			    File dir = context.getExternalFilesDir("log");
			    if (dir.exists()) {
			        File[] logs = dir.listFiles();
			        if (!isArrayEmpty(logs)) {
			            files.addAll(Arrays.asList(logs));
			        }
			    }
			}

			File dir = new File(context.getFilesDir(), "log");
			if (dir.exists()) {
				if (dir.exists()) {
				    File[] logs = dir.listFiles();
				    if (!isArrayEmpty(logs)) {
				        files.addAll(Arrays.asList(logs));
				    }
				}
			}
			return files;
		}

		// 读取日志文件的内容
		public static Map<String, String> readLogFile(File file) {
			// Each line is split at its first colon, so values may hold colons: "time:12:30" gives
			// key "time" and value "12:30". A missing file returns an empty map. A line with no
			// colon makes substring throw, which ends the read and returns the entries parsed so
			// far.
			Map<String, String> result = new LinkedHashMap<String, String>();
			String line = "";
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader(file));
				line = bufferedReader.readLine();
				while (line != null) {
					int pos = line.indexOf(":");
					String key = line.substring(0, pos);

					String value = line.substring(pos);
					value = value.substring(1, value.length());
					result.put(key, value);
					line = bufferedReader.readLine();
				}
			} catch (Exception e) {

			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
					}
				}
			}
			return result;
		}

		/**
		 * Returns true whenever the throwable and the provider are both non-null, even if the
		 * provider yields no details and nothing is written. Identical stack traces hash to the
		 * same file name, so a repeated crash keeps one file.
		 */
		public final boolean handleCrash(Thread thread, Throwable ex) {
			if ((ex != null) && (provider != null)) {
				String stackTrace = StringUtils.getStackTraceString(ex);
				Map<String, String> infos = provider.collect("crash", "", stackTrace);
				if (!isMapEmpty(infos)) {
					String name = StringUtils.md5(stackTrace);
					saveCrashLog(context, infos, name);
				}
				return true;
			}
			return false;
		}
		/**
		 * 初始化
		 */
		public void init(Application app, CrashInfoProvider provider) {
			this.provider = provider;
			context = app.getApplicationContext();
			// The earlier handler is captured before this one replaces it, so crashes can still be
			// passed on to it.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}


		// 保存日志
		public final void saveCrashLog(Context context, Map<String, String> infos, String name) {

			// Falls back to the internal folder when external storage is not mounted, its folder
			// cannot be created, or the write fails.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File dir = context.getExternalFilesDir("log");
				if (dir.exists() || dir.mkdir()) {
					boolean success = writeLogFile(infos, name, dir);
					if (success) {
						return;
					}
				}
			}

			File dir = new File(context.getFilesDir(), "log");
			if (dir.exists() || dir.mkdir()) {
				writeLogFile(infos, name, dir);
			}
		}

		public final boolean writeLogFile(Map<String, String> infos, String name, File dir) {
			boolean success = true;
			File log = new File(dir, name + ".log");
			// An existing file means this stack trace was saved before, so it counts as success,
			// is left unchanged and skips the internal fallback.
			if (log.exists()) {
				return true;
			}

			BufferedWriter bufferedWriter = null;

			try {
				bufferedWriter = new BufferedWriter(new FileWriter(log));
				for (Map.Entry<String, String> entry : infos.entrySet()) {
					bufferedWriter.write(entry.getKey());
					bufferedWriter.write(":");
					bufferedWriter.write(entry.getValue());
					bufferedWriter.newLine();
				}
				bufferedWriter.flush();
			} catch (Exception e) {
				success = false;
			} finally {
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					} catch (IOException e) {
					}
				}
			}
			return success;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			LogUtils.logError("APPCrash","发生错误uncaughtException");
			// Whether or not the crash was saved, it is then passed to the earlier handler.
			boolean handled = handleCrash(thread, ex);
			if (!handled) {
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
					return;
				}
			}
			defaultHandler.uncaughtException(thread, ex);
		}

		public interface CrashInfoProvider{
			Map<String,String> collect(String source, String message, String trace);
		}
	}
