/*
 * Top-level Gson target for a track-list response, with helpers that reach the items array through
 * nitro.results.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList {

	public static final String ITEM_ID_TYPE_RECORD_ID = "record_id";

	public NitroTrackList$Nitro nitro;
	
	public boolean hasTracks() {
		NitroTrackList$Nitro$Results$Item[] trackList = getTrackList();
		// A null items array and an empty one both count as no tracks.
		if (trackList == null || trackList.length == 0) {
			return false;
		}
		return true;
	}
	
	public NitroTrackList$Nitro$Results$Item[] getTrackList() {
		return nitro.results.items;
	}
	
}
