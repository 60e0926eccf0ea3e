/*
 * One play of a track: its pid and its offset, zero when absent.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEvent {
		public String pid;
		public int offset;
	}
