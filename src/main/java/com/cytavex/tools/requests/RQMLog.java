package com.cytavex.tools.requests;

import android.util.Log;

/**
 * Static log filter whose level starts at 0 (NO_LOG), so nothing is printed until setLogLevel is
 * called.
 */
public class RQMLog {
	
	public final static int NO_LOG = 0;
	public final static int LOG_ERROR = 1;
	public final static int LOG_WARNING = 2;
	public final static int LOG_INFO = 3;
	public final static int LOG_DEBUG = 4;
	public final static int LOG_VERBOSE = 5;
	
	
	private static int logLevel;
	
	/**
	 * set the sdk level of log
	 * @param level 0=no log, 1=only errors, 2=warnings and errors, 3=infos, warning errors, 4=debug infos, 5=all infos
	 */
	public static void setLogLevel(int level) {
		logLevel = level;
	}
	
	public static void v(String tag, String message) {
		// Each method prints when logLevel is at least its own level, so level 3 prints info,
		// warnings and errors.
		if (logLevel >= LOG_VERBOSE) {
			Log.v(tag, message);
		}
	}
	
	public static void d(String tag, String message) {
		if (logLevel >= LOG_DEBUG) {
			Log.d(tag, message);
		}
	}
	
	public static void i(String tag, String message) {
		if (logLevel >= LOG_INFO) {
			Log.i(tag, message);
		}
	}
	
	public static void w(String tag, String message) {
		if (logLevel >= LOG_WARNING) {
			Log.w(tag, message);
		}
	}
	
	public static void e(String tag, String message) {
		if (logLevel >= LOG_ERROR) {
			Log.e(tag, message);
		}
	}

}
