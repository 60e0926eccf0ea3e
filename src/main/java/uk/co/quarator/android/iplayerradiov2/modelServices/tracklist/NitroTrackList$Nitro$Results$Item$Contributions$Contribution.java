/*
 * Single contribution whose contributor is preallocated, so a contribution without JSON
 * contributor data still has a name with null presentation.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Results$Item$Contributions$Contribution {
		public NitroTrackList$Nitro$Results$Item$Contributions$Contribution$Contributor contributor = new NitroTrackList$Nitro$Results$Item$Contributions$Contribution$Contributor();
	}
