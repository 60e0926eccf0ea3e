/*
 * Root object holding the pagination block and the results page.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

public class NitroTrackList$Nitro {
	public NitroTrackList$Nitro$Pagination pagination;
	public NitroTrackList$Nitro$Results results;
}
