/*
 * Converts parsed now-playing JSON into a Track, turning seconds into milliseconds. A null input
 * or a missing realtime block leaves the Track's unset fields at their defaults.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplaying;

import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;

public final class NowPlayingUtil {

	public static Track createNowPlaying(final NowPlayingGson nowPlayingGson) {
		final Track track = new Track();
		if (nowPlayingGson != null) {
			track.setMinTime(nowPlayingGson.requestMinSeconds * 1000);
			if (nowPlayingGson.realtime != null) {
				// Times use long arithmetic; for example, start 1000 and end 1180 give a duration
				// of 180 * 1000 = 180000 ms.
				track.setStartTime(nowPlayingGson.realtime.start * 1000L);
				track.setEndTime(nowPlayingGson.realtime.end * 1000L);
				track.setDuration((nowPlayingGson.realtime.end - nowPlayingGson.realtime.start) * 1000L);
				track.setTimePlaying(nowPlayingGson.realtime.seconds_ago * 1000);
				track.setArtistDisplayTitle(nowPlayingGson.realtime.artist);
				track.setTrackDisplayTitle(nowPlayingGson.realtime.title);
				track.setRecordId(nowPlayingGson.realtime.record_id);
				track.setTrackSegmentEventPid(nowPlayingGson.realtime.segment_event_pid);
				track.setEpisodePid(nowPlayingGson.realtime.episode_pid);
			}
		}
		return track;
	}
}
