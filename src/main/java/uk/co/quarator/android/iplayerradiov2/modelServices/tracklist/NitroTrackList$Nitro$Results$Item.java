/*
 * One track result with pid, title, typed ids, contributors and play events. NitroTrackLists
 * copies these into each of the item's entries.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Results$Item {
		public String pid;
		public String title;
		public NitroTrackList$Nitro$Results$Item$Ids ids;
		public NitroTrackList$Nitro$Results$Item$Contributions contributions;
		public NitroTrackList$Nitro$Results$Item$PlayEvents play_events;
	}
