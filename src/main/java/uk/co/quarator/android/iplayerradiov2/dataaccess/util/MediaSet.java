/*
 * Picks the media quality set for playback from the current connection: high when Wi-Fi is
 * connected or connecting, otherwise low. This method never chooses debug_ios_hi.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.util.Log;

public enum MediaSet {
	low,
	high,
	debug_ios_hi;
	
	private static final String TAG = MediaSet.class.getName();
	
	public static MediaSet getAppropriateMediaSetForConnection(Context context) {
		MediaSet result = MediaSet.low;
		Network network = new Network(context);
		
		if (network.isOnWifi()) {
			Log.d(TAG, "Wifi connection detected, using high bitrate for media playback");
			result = MediaSet.high;
		} else {
			Log.d(TAG, "No wifi connection detected, using low bitrate for media playback");
		}
    	
		return result;
    }
}
