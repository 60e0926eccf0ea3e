/*
 * Wraps play_event, whose list NitroTrackLists walks entry by entry.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Results$Item$PlayEvents {
		public NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEventList play_event;
	}
