/*
 * Play events built by NitroPlayEventDeserialiser from one object or an array. Each event becomes
 * its own track list entry.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import java.util.ArrayList;
import java.util.List;

public class NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEventList {
		public List<NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEvent> list = new ArrayList<NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEvent>();
	}
