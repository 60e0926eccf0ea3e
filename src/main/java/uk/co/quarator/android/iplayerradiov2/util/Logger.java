/*
 * Wraps android.util.Log behind one process-wide switch, on by default, that silences every method
 * when turned off.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.util.Log;

public final class Logger {
	private static boolean enabled = true;
	
	public static void setEnabled(boolean isEnabled) {
		Logger.enabled = isEnabled;
	}
	
	public static void error(String tag, String message) {
		if (enabled) {
			Log.e(tag, message);
		}
	}

	public static void error(String tag, String message, Throwable e) {
		if (enabled) {
			Log.e(tag, message, e);
		}
	}

	public static void warn(String tag, String message) {
		if (enabled) {
			Log.w(tag, message);
		}
	}

	public static void warn(String tag, String message, Throwable e) {
		if (enabled) {
			Log.w(tag, message, e);
		}
	}

	public static void debug(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}
	
	/**
	 * Prints to standard error rather than through Log, and only while logging is enabled.
	 */
	public static void logException(Exception e) {
		if (enabled) {
			e.printStackTrace();
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
