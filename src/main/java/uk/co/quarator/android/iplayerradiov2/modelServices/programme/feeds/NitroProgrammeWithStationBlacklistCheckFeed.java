/*
 * Returns a NitroProgramme from NitroProgrammeFeed, except that programmes whose masterbrand is in
 * the configured list of stations with AOD episodes disabled come back with their availability
 * cleared. Request preparation and parameter building pass straight through to NitroProgrammeFeed,
 * and only getModel adds the check, reading Config on each call.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.e.o;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.b;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.e;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.k;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.g.u;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeAvailabilityOptions;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;

public class NitroProgrammeWithStationBlacklistCheckFeed extends e<NitroProgramme>{

	private final NitroProgrammeFeed mSourceFeed;
	private b mFeedContext;

	public NitroProgrammeWithStationBlacklistCheckFeed(b feedContext) {
		super(feedContext);
		this.mFeedContext = feedContext;
		mSourceFeed = new NitroProgrammeFeed(feedContext);
	}
	
	@Override
	@u
	public k prepareRequest(g aRequestParams) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		return mSourceFeed.prepareRequest(aRequestParams);
	}

	@Override
	@u
	public NitroProgramme getModel(k aRequest) throws o {
		final NitroProgramme model = mSourceFeed.getModel(aRequest);
		final Config config = mFeedContext.a();
		//checking to see if the stationID is in the blacklist
		String[] stationsWithAODEpisodesDisabled = config.getStationsWithAODEpisodesDisabled();
		
		// Both guards matter: without a masterbrand, or with no configured list, the model passes
		// through unchanged. For example, the list {"s1","s2"} with masterbrand "s2" clears
		// availability, while "S2" would not, since equals is case-sensitive.
		if (model.hasMasterbrand() && stationsWithAODEpisodesDisabled != null) {
			
			String masterBrand = model.getMasterbrand();
			
			for (String aBlacklistedID : stationsWithAODEpisodesDisabled) {	
				if (aBlacklistedID.equals(masterBrand)) {
					//its in the blacklist we clear the availability data from the model as if its not valid for iplayer now
					model.availability = null;
					return model;
				}
			}
		}

		return model;
	}
	
	/**
	 * Delegates so that callers build params in the form NitroProgrammeFeed.prepareRequest
	 * expects.
	 */
	public static g createRequestParams(String pid, ProgrammeAvailabilityOptions options) {
		return NitroProgrammeFeed.createRequestParams(pid, options);
	}
}
