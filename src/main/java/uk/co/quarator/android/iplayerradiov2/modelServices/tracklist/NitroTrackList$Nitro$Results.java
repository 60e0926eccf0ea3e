/*
 * One page of results; getTrackList returns its items array.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Results {
		public int total;
		public int page;
		public int page_size;
		public int more_than;
		public NitroTrackList$Nitro$Results$Item[] items;
	}
