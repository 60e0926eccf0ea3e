/*
 * Contributor wrapper whose name object is created up front, so the converter can write
 * presentation straight away.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro$Results$Item$Contributions$Contribution$Contributor {
		public NitroTrackList$Nitro$Results$Item$Contributions$Contribution$Contributor$Name name = new NitroTrackList$Nitro$Results$Item$Contributions$Contribution$Contributor$Name();
	}
