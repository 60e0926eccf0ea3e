/*
 * Wraps android.util.Log behind one static switch that every method checks before forwarding, so
 * setEnabled(false) stops all logging that goes through this class at once, for every tag and
 * level.
 */
package uk.co.quarator.android.iplayerradiov2.util;

/**
 * The app's log: android.util.Log, switched off as a whole by setEnabled(false).
 */
public final class Log {
	/**
	 * Starts true, so messages are logged until setEnabled(false) is called; as static state the
	 * setting holds for the whole process.
	 */
	private static boolean enabled = true;

	private Log() {
	}

	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void v(String tag, String message) {
		// When disabled, the message is dropped before android.util.Log is called, so its own
		// level settings never come into play.
		if (enabled) android.util.Log.v(tag, message);
	}

	public static void d(String tag, String message) {
		if (enabled) android.util.Log.d(tag, message);
	}

	public static void d(String tag, String message, Throwable e) {
		if (enabled) android.util.Log.d(tag, message, e);
	}

	public static void i(String tag, String message) {
		if (enabled) android.util.Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		if (enabled) android.util.Log.w(tag, message);
	}

	public static void w(String tag, String message, Throwable e) {
		if (enabled) android.util.Log.w(tag, message, e);
	}

	public static void e(String tag, String message) {
		if (enabled) android.util.Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable e) {
		if (enabled) android.util.Log.e(tag, message, e);
	}
}
