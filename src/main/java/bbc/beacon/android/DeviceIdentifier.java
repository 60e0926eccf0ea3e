/*
 * Reads the Android ID from secure settings and the build's model name; the factory hashes the ID
 * and passes the model on.
 */
package bbc.beacon.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

class DeviceIdentifier {

	private final Context context;

	DeviceIdentifier(Context context) {
		this.context = context;
	}

	String getDeviceIdentifier() {
		return Settings.Secure.getString(context.getContentResolver(),
			Settings.Secure.ANDROID_ID);
	}

	String getDeviceModel() {
		return Build.MODEL;
	}

}
