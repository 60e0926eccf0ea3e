/*
 * Callbacks for a station's live-programme change, split by whether a network request may follow.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate;

public interface OnLiveProgrammeChangedListener {

	public void onStationProgrammeChangedAndNetworkRequestDisallowed();
	
	public void onStationProgrammeChangedAndNetworkRequestAllowed();
	
}
