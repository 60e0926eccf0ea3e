/*
 * Typed identifiers; NitroTrackLists keeps the value typed record_id.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Results$Item$Ids {
		public NitroTrackList$Nitro$Results$Item$Ids$Id[] id;
	}
