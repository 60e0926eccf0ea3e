package uk.co.quarator.echo.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.UUID;

import uk.co.quarator.echo.enumerations.Orientation;

/**
 * Supplies device facts from the Android platform. Every call goes through the stored Context, so
 * it must stay valid for the life of this provider.
 */
public class DefaultDeviceDataProvider implements EchoDeviceDataProvider {

	private Context context;

	public DefaultDeviceDataProvider(Context context) {
		this.context = context;
	}

	@Override
	public String getDeviceId() {
		// The Android ID is hashed before it is reported, so the raw value is never returned from
		// here.
		String deviceId = getAndroidId();

		return prepareDeviceId(deviceId);
	}

	/**
	 * A random ID made on the first call and kept in this app's preferences.
	 */
	@Override
	public String getSecondaryId() {
		SharedPreferences prefs = context.getSharedPreferences("echo_device", Context.MODE_PRIVATE);
		String id = prefs.getString("secondary_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("secondary_id", id).apply();
		}
		return id;
	}

	/**
	 * @return String - The raw Android ID of the device, may be null.
	 */
	private String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Check if the Android ID has been provided, and if so return its SHA-1
	 * hash as a hex string.
	 * 
	 * If the hash algorithm cannot be located, the appropriate error value
	 * will be returned.
	 * 
	 * @param deviceId
	 *            The raw device ID, commonly the Android ID.
	 * @return String - The hashed device ID, "unknown" if the ID is null, or
	 *         "unableToHash" if hashing is not available.
	 */
	protected String prepareDeviceId(String deviceId) {
		String hashedDeviceId;
		try {
			// Set before the null check, so a null ID returns "unknown" without reaching the
			// digest.
			hashedDeviceId = "unknown";
			if (deviceId != null) {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				// getBytes() uses the platform default charset, so changing it would change the
				// hash for IDs outside ASCII.
				byte[] digestBytes = md.digest(deviceId.getBytes());

				Formatter formatter = new Formatter();
				try {
					for (byte b : digestBytes) {
						// Each byte becomes two lowercase hex digits, so the SHA-1 result is
						// always 40 characters. For example, the byte -1 gives "ff" and 10 gives
						// "0a".
						formatter.format("%02x", b);
					}
					hashedDeviceId = formatter.toString();
				} finally {
					// Closed in finally so the Formatter is released even if formatting throws.
					formatter.close();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			// Reported as a fixed value rather than thrown, so a caller always gets a string.
			hashedDeviceId = "unableToHash";
		}
		return hashedDeviceId;
	}

	/*
	 * (Documented by the interface)
	 */
	@Override
	public Orientation getOrientation() {
		Orientation result;
		switch (context.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			result = Orientation.PORTRAIT;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			result = Orientation.LANDSCAPE;
			break;
		// Covers any configuration value other than portrait and landscape, including undefined.
		default:
			result = Orientation.UNKNOWN;
			break;
		}
		return result;
	}

	/*
	 * (Documented by the interface)
	 */
	@Override
	public boolean isScreenReaderEnabled() {
		// Before ICE_CREAM_SANDWICH this always reports false. Touch exploration is taken to mean
		// a screen reader is on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return ((AccessibilityManager) this.context.getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled();
		} else {
			return false;
		}
	}

	/*
	 * (Documented by the interface)
	 */
	@Override
	public boolean isNetworkOnline() {
		ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check the wifi connection first.
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// If it is connected then just report we are "on line" and exit.
		if (netInfo != null && netInfo.isConnected()) {
			// Wifi is checked first and short-circuits, so the mobile state is only queried when
			// wifi is absent or disconnected.
			return true;
		} // Else do the same check for mobile connectivity.
		else {
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.isConnected()) {
				return true;
			}
		}

		// Only wifi and mobile are checked, so any other connection type reports offline.
		return false;
	}

	/*
	 * (Documented by the interface)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int getScreenWidth() {
		WindowManager winMgr = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay();
		int width;
		// Display.getSize needs HONEYCOMB_MR2. Older devices fall back to the deprecated getWidth,
		// and both give the default display size in pixels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}
		return width;
	}

	/*
	 * (Documented by the interface)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int getScreenHeight() {
		WindowManager winMgr = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = winMgr.getDefaultDisplay();
		int height;
		// Same version split as the width, with getHeight as the older fallback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} else {
			height = display.getHeight();
		}
		return height;
	}

	/*
	 * (Documented by the interface)
	 */
	@Override
	public void debugLog(String tag, String msg) {
		Log.d(tag, msg);
	}
}
