/*
 * Reports whether the os.arch system property starts with "arm", and whether the device maker
 * appears in a configured resource list that selects basic notifications.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;
import android.os.Build;

import uk.co.quarator.android.iplayerradio.R;

public class SystemUtils {
	
	private static final String TAG = SystemUtils.class.getCanonicalName();
	
	public static boolean isArm(){
		String arch = System.getProperty("os.arch");
		return arch != null ? arch.toLowerCase().startsWith("arm") : false;
	}
	
	public static boolean useBasicNotifications(Context context) {
		//check the device manufacturer against the configured list
		String[] basicNotificationManufacturers = context.getResources().getStringArray(R.array.basic_notification_manufacturers);
		for (String basicNotificationManufacturer : basicNotificationManufacturers) {
			// The match ignores case, so an entry in different capitals from Build.MANUFACTURER
			// still counts; an empty list gives false.
			if (basicNotificationManufacturer.equalsIgnoreCase(Build.MANUFACTURER)) {
				return true; //leave method early and return true
			}
		}
		return false;
	}

}
