/*
 * Names the media sets that can be requested, with toString giving each one's media set string,
 * and picks between low and high from the current network.
 */
package uk.co.quarator.android.iplayerradio.media;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.Network;

public enum MediaSet {
	low("android-phone-rtmp-low"),
	high("android-phone-rtmp-high"),
	debug_ios_hi("apple-iphone4-ipad-hls-3g");

	private final String name;
		
    private static final String TAG = MediaSet.class.getName();
	
	private MediaSet(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Returns high when Network reports Wi-Fi and low otherwise; debug_ios_hi is never chosen
	 * here.
	 */
	public static MediaSet getAppropriateMediaSetForConnection(Context context) {
		
		MediaSet mediaSet = MediaSet.low;
		Network network = new Network(context);
		
		if (network.isOnWifi()) {
			Log.d(TAG, "Wifi connection detected, using high bitrate for media playback");
			mediaSet = MediaSet.high;
		} else {
			Log.d(TAG, "No wifi connection detected, using low bitrate for media playback");
		}
		
		return mediaSet;
	}
}
