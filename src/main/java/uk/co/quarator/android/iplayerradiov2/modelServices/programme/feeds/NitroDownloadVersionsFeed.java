/*
 * Fetches Nitro version data for one or more programme pids, using the downloads media set. The
 * constructor chains a JSON source built with Nitro request properties into a
 * NitroVersionsTransformer, which a_2 then wraps. prepareRequest builds the versions URL from
 * Config, and getModel sends a prepared request through that chain to get NitroVersions.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.c;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.o;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.b;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.e;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.k;
import uk.co.quarator.android.iplayerradiov2.dataaccess.l.a_2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroVersionsTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersions;

public class NitroDownloadVersionsFeed extends e<NitroVersions> {

	private final b mFeedContext;
	private final c<NitroVersions> mProvider;

	public NitroDownloadVersionsFeed(b feedContext) {
		super(feedContext);

		this.mFeedContext = feedContext;
		c<String> cachableJsonDataSource = uk.co.quarator.android.iplayerradiov2.dataaccess.d.b.b(feedContext, true,
				NitroUtils.getNitroRequestProperties());
		NitroVersionsTransformer transformer = new NitroVersionsTransformer(cachableJsonDataSource);
		mProvider = new a_2<NitroVersions>(transformer);
	}

	@Override
	public NitroVersions getModel(k aRequest) throws o {
		// Takes field a of the getCachable result and casts it; any other type in that field fails
		// with ClassCastException.
		return (NitroVersions) mProvider.getCachable(aRequest).a;
	}

	@Override
	public k prepareRequest(g aRequestParams) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		// Accepts only NitroVersionsFeed.Params, since this feed declares no Params type of its
		// own; any other subclass of g fails the cast.
		return prepareRequest(((NitroVersionsFeed.Params) aRequestParams).pids, aRequestParams.storageHint);
	}

	private k prepareRequest(final String[] pids, int storageHint) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		final Config config = mFeedContext.a();
		String nitroApiKey = config.getNitroApiKey();
		// The only difference from NitroVersionsFeed: the downloads media set goes to the same
		// versions URL builder in place of getMediaSetHi's value.
		String mediaSetDownloads = config.getMediaSetDownloads();
		String nitroUrl = config.getVersionsUrlBuilder().a(nitroApiKey, pids, mediaSetDownloads);
		return createRequest(nitroUrl, storageHint);
	}

}
