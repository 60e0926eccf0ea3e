/*
 * Holds the track under the realtime key and the request minimum and maximum seconds. The two int
 * fields stay zero when the JSON omits them, and the Duration getters return them unchanged.
 */
package uk.co.quarator.android.iplayerradio.model.nowplaying;

import com.google.gson.annotations.SerializedName;

import uk.co.quarator.android.iplayerradio.model.Track;

public class NowPlaying {
	@SerializedName("realtime")
	private Track track;
	@SerializedName("requestMinSeconds")
	private int mRequestMinSeconds = 0;
	@SerializedName("requestMaxSeconds")
	private int mRequestMaxSeconds = 0;

	public Track getTrack() {
		return track;
	}
	
	public int getRequestMinDuration() {
		return mRequestMinSeconds;
	}

	public int getRequestMaxDuration() {
		return mRequestMaxSeconds;
	}
}
