/*
 * Wraps android.util.Log with level-specific helpers that take either a tag string or a Class
 * whose full name becomes the tag. The Class overloads delegate to the String overloads, and each
 * String overload checks the application's debug flags before writing. The single-argument info
 * and error use the fixed tag L, and log is an alias for debug. checkMainThread compares the
 * calling thread's Looper with the main Looper and reports which one it is on.
 */
package com.belrevex.moca.core;

import android.os.Looper;
import android.util.Log;

import com.belrevex.moca.MainApplication;

/**
 * Every method writes output only when MainApplication.debugMode is true or
 * MainApplication.isDebugMode() returns true; otherwise nothing is logged.
 */
public class LogUtil {
	public static String userName = null;
	public static String apiUrl = null;
	public static String sessionToken = null;
	public static String secretKey = null;
	public static int connectTimeout = 0;
	public static boolean loggingEnabled = false;
	public static String serverHost = "203.0.113.10";
	public static int serverPort = 8000;

	/**
	 * Uses cls.getName(), the fully qualified name, as the tag; a null cls throws
	 * NullPointerException before the debug check runs.
	 */
	public static void debug(Class<?> cls, String msg) {
		debug(cls.getName(), msg);
	}

	public static void debug(String tag, String msg) {
		// The flags are joined with ||, so output appears when either is true, and
		// MainApplication.isDebugMode is evaluated only when debugMode is false.
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			Log.d(tag, msg);
		}
	}

	public static void debug(Class<?> cls, String msg, Throwable t) {
		debug(cls.getName(), msg, t);
	}

	public static void debug(String tag, String msg, Throwable t) {
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			Log.d(tag, msg, t);
		}
	}

	public static void verbose(Class<?> cls, String msg) {
		verbose(cls.getName(), msg);
	}

	public static void verbose(String tag, String msg) {
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			Log.v(tag, msg);
		}
	}

	public static void verbose(Class<?> cls, String msg, Throwable t) {
		verbose(cls.getName(), msg, t);
	}

	public static void verbose(String tag, String msg, Throwable t) {
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			Log.v(tag, msg, t);
		}
	}

	public static void info(Class<?> cls, String msg) {
		info(cls.getName(), msg);
	}

	public static void info(String tag, String msg) {
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			Log.i(tag, msg);
		}
	}

	public static void info(Class<?> cls, String msg, Throwable t) {
		info(cls.getName(), msg, t);
	}

	public static void info(String tag, String msg, Throwable t) {
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			Log.i(tag, msg, t);
		}
	}

	public static void info(String msg) {
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			Log.i("L", msg);
		}
	}

	/**
	 * Writes at debug level, not info, whatever the generic name suggests.
	 */
	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void error(Class<?> cls, String msg) {
		error(cls.getName(), msg);
	}

	public static void error(String tag, String msg) {
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			Log.e(tag, msg);
		}
	}

	public static void error(String msg) {
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			Log.e("L", msg);
		}
	}
	public static void checkMainThread(Class<?> cls,String methodName){
		if (MainApplication.debugMode || MainApplication.isDebugMode()) {
			// Looper.myLooper returns null on a thread that has no Looper; null never equals the
			// main Looper, so such threads are reported as worker threads.
			Looper mylooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			// Main-thread results go to error level and worker-thread results go to info level, so
			// filtering the log at error level shows only main-thread calls.
			if(mylooper==mainLooper){
			Log.e(cls.getName(),"线程检测结果:"+
					"\n我的线程 : "+mylooper+"\n"
					+"主线程 : "+mainLooper+"\n"
					+ "判断结果" + "\"" + methodName + "\"" + "方法 在Main线程");
			}else{
				Log.i(cls.getName(),"线程检测结果:"+
						"\n我的线程 : "+mylooper+"\n"
						+"主线程 : "+mainLooper+"\n"
						+"判断结果" + "\"" + methodName + "\"" + "方法 在work线程");
			}
		}
	}

}
