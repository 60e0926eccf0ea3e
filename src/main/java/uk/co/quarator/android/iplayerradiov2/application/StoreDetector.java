/*
 * Picks the store from the device manufacturer. An exact, case-sensitive match on one fixed name
 * gives the first enum value, any other manufacturer gives the second, and Unknown is never
 * returned.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.os.Build;

public final class StoreDetector {

	public static AppStore detectStore() {
		String deviceManufacturer = Build.MANUFACTURER;

		if (deviceManufacturer.equals("Amazon")) {
			return AppStore.Amazon;
		} else {
			return AppStore.GooglePlay;
		}
	}
}
