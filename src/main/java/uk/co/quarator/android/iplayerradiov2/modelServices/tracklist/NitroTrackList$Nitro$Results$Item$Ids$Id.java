/*
 * One typed identifier, whose value is read from the JSON key "$".
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import com.google.gson.annotations.SerializedName;

public class NitroTrackList$Nitro$Results$Item$Ids$Id {
		@SerializedName("$")
		public String value;

		public String type;
	}
