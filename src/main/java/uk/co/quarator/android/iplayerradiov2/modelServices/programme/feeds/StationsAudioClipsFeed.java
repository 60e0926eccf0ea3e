/*
 * Loads one page of audio clips for a station from Nitro and converts it into the app's
 * ProgrammeList. Callers fill Params with a station id and a page number. prepareRequest builds
 * the URL through Config's station audio clips builder, using the Nitro key and media set.
 * getModel passes the request through NitroProgrammeListTransformer and then
 * NitroProgrammeUtils.createProgrammeList.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.c;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.o;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.b;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.e;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.k;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.g.u;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public class StationsAudioClipsFeed extends e<ProgrammeList> {
	
	b mFeedContext;
	private final NitroProgrammeListTransformer mNitroTransformer; 
	
	public StationsAudioClipsFeed(b feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		final c<String> nitroDataSource = uk.co.quarator.android.iplayerradiov2.dataaccess.d.b.b(feedContext, true,
				NitroUtils.getNitroRequestProperties());
		mNitroTransformer = new NitroProgrammeListTransformer(nitroDataSource);
	}

	@Override
	public ProgrammeList getModel(k aRequest) throws o {
		// Field a of the getCachable result is cast to NitroProgrammeList; the transformer is
		// called directly, with no a_2 wrapper as in the versions feeds.
		NitroProgrammeList nitroProgrammeList = (NitroProgrammeList) mNitroTransformer.getCachable(aRequest).a; 
		return NitroProgrammeUtils.createProgrammeList(nitroProgrammeList);
	}

	@Override
	public k prepareRequest(g aRequestParams) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		// Any other subclass of g fails this cast; page is 0 when a Params is built without
		// setting it.
		Params params = (Params)aRequestParams;
		return prepareRequest(params.mStationId, params.page, aRequestParams.storageHint);
	}

	@u
	private k prepareRequest(String aStationId, int aCurrentPage, int aStorageHint)
			throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		Config config = mFeedContext.a();
		final String nitroApiKey = config.getNitroApiKey();
		final String mediaSetHi = config.getMediaSetHi();
		// The station id and page reach the builder unchanged, since this method adds no range or
		// null checks of its own.
		return createRequest(config.getStationAudioClipsUrlBuilder().a(nitroApiKey, aStationId, aCurrentPage, mediaSetHi),
				aStorageHint);
	}

	public static class Params extends g {
		public String mStationId;
		public int page;
	}

}
