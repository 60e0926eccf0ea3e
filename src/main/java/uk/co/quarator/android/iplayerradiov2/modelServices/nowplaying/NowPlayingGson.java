/*
 * Plain field holder that Gson fills from the now-playing JSON, so field names must match the JSON
 * keys.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplaying;

public final class NowPlayingGson {

	public static class Realtime {
		public String title;
		public String artist;
		public String record_id;
		public int seconds_ago;
		public String segment_event_pid;
		public String episode_pid;
		public long start;
		public long end;
	}
	
	public Realtime realtime;
	public int requestMinSeconds;
	
}
