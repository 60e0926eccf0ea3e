/*
 * Gson target for a contributor's display name, filled by convertJsonToContribution.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Results$Item$Contributions$Contribution$Contributor$Name {
		public String presentation;
	}
