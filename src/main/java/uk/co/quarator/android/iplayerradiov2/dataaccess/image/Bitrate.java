/*
 * Chooses the playback bitrate from the current connection. It is high when the active network is
 * Wi-Fi that is connected or connecting, and low otherwise. select never returns debug_ios_hi.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public enum Bitrate {
	low, high, 
	
	debug_ios_hi
	;
	
	private static final String TAG = Bitrate.class.getName();
	
	public static Bitrate select(final Context c) {
		Bitrate rVal = Bitrate.low;
		
		final ConnectivityChecker constChk = new ConnectivityChecker(c);
		if (constChk.isWifiConnected()) {
			rVal = Bitrate.high;
			Logger.debug(TAG, "Wifi connection detected, using high bitrate for media playback");
		}
		else {
			Logger.debug(TAG, "No wifi connection detected, using low bitrate for media playback");
		}
		
		return rVal;
	}
}
