/*
 * Flags whether the device manufacturer is Amazon, so playback code can avoid players that do not
 * suit those devices.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import android.os.Build;

public final class DeviceManufacturer {

	private static Manufacturer sManufacturerFromBuild;

    static {
		// The match is exact and case-sensitive, so any other spelling counts as Other.
		if (Build.MANUFACTURER.equals("Amazon")) {
			sManufacturerFromBuild = Manufacturer.Amazon;
		}
		else {
			sManufacturerFromBuild = Manufacturer.Other;
		}
	}
	
	public enum Manufacturer {
		Other,
		Amazon
	}
	
	public static boolean isAmazon() {
		return sManufacturerFromBuild == Manufacturer.Amazon;
	}
}
