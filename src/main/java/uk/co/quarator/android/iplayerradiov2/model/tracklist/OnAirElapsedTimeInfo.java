/*
 * A snapshot taken at construction, so both answers use the same clock reading.
 */
package uk.co.quarator.android.iplayerradiov2.model.tracklist;

/**
 * Where a track's on-air time stands against the clock: playing now, or how many whole minutes
 * ago it started.
 */
public final class OnAirElapsedTimeInfo {

	private static final long MILLIS_PER_MINUTE = 60 * 1000;

	private final long startTime;
	private final long endTime;
	private final long now;

	/**
	 * Start and end are epoch milliseconds; they are compared with the time of this call.
	 */
	public OnAirElapsedTimeInfo(final long startTime, final long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.now = System.currentTimeMillis();
	}

	public boolean isNowPlaying() {
		// The range is half-open: at exactly endTime the track no longer counts as playing.
		return startTime <= now && now < endTime;
	}

	public int getMinsAgo() {
		// Truncates toward zero: a start 150000 ms ago gives 2, and a start 90000 ms ahead gives
		// -1.
		return (int) ((now - startTime) / MILLIS_PER_MINUTE);
	}
}
