/*
 * Gson target for the pagination block; only whether next is null is read.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Pagination {
		public Object next;
	}
