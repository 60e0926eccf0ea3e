/*
 * Wraps the contribution field, which Gson fills through the registered custom deserialiser.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Results$Item$Contributions {
		public NitroTrackList$Nitro$Results$Item$Contributions$ContributionList contribution;
	}
