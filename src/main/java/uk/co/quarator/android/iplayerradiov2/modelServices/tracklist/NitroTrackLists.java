/*
 * Flattens a parsed NitroTrackList into a TrackList with one TrackListItem per play event, so a
 * track played twice appears twice. The list is returned sorted by offset.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import uk.co.quarator.android.iplayerradiov2.model.TrackListItem;

public class NitroTrackLists {

	public static TrackList convertNitroTrackList(final NitroTrackList trackList) {
		TrackList result = new TrackList();
		// More items are flagged only when this page has tracks and pagination.next is non-null.
		if (trackList.hasTracks() && trackList.nitro.pagination != null && trackList.nitro.pagination.next != null) {
			result.setHasMoreItems(true);
		}
		if (trackList.getTrackList() != null) {
			for (NitroTrackList$Nitro$Results$Item item : trackList.getTrackList()) {
				// one track list entry per play event of the item
				int numPlayEvents = item.play_events.play_event.list.size();
				for (int i = 0; i < numPlayEvents; i++) {	
					result.add(convertNitroItemToTrackListItem(item, i));	
				}
			}
		}
		return result.sortByOffset();
	}

	private static TrackListItem convertNitroItemToTrackListItem(final NitroTrackList$Nitro$Results$Item item, 
																	final int playEventIndex) {
		// Item fields are copied into every entry; only the offset and the play event pid differ.
		// For example, events at 120 and 900 give two entries with the same pid and title.
		NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEvent playEvent = item.play_events.play_event.list.get(playEventIndex);
		TrackListItem trackListItem = new TrackListItem();
		trackListItem.setPid(item.pid);
		trackListItem.setTitle(item.title);
		trackListItem.setOffset(playEvent.offset);
		trackListItem.setPlayEventPid(playEvent.pid);
		
		for (NitroTrackList$Nitro$Results$Item$Ids$Id idItem : item.ids.id) {
			// Each record_id match overwrites the last one, so the final one wins. With no match
			// the record id stays unset.
			if (idItem.type.equals(NitroTrackList.ITEM_ID_TYPE_RECORD_ID)) {
				trackListItem.setRecordId(idItem.value);
			}
		}
		
		if (item.contributions != null) {
			// Each contribution adds an artist, even one whose presentation stayed null.
			for (NitroTrackList$Nitro$Results$Item$Contributions$Contribution element : item.contributions.contribution.list) {
				trackListItem.addArtist(element.contributor.name.presentation);
			}
		}
		
		return trackListItem;
	}
	
}
