/*
 * Fetches Nitro version data for programme pids, using the media set from getMediaSetHi. Callers
 * build Params through createRequestParams. prepareRequest turns those pids and the storage hint
 * into a versions URL from Config. getModel sends the prepared request through the chain built in
 * the constructor: a Nitro JSON source, then NitroVersionsTransformer, then a_2.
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

public class NitroVersionsFeed extends e<NitroVersions> {

	private final b mFeedContext;
	private final c<NitroVersions> mProvider;

	public NitroVersionsFeed(b feedContext) {
		super(feedContext);

		this.mFeedContext = feedContext;
		// The JSON source is built with Nitro request properties and the flag true; the
		// transformer wraps it, a_2 wraps the transformer, and getModel only talks to that outer
		// layer.
		c<String> cachableJsonDataSource = uk.co.quarator.android.iplayerradiov2.dataaccess.d.b.b(feedContext, true,
				NitroUtils.getNitroRequestProperties());
		NitroVersionsTransformer transformer = new NitroVersionsTransformer(cachableJsonDataSource);
		mProvider = new a_2<NitroVersions>(transformer);
	}

	@Override
	public NitroVersions getModel(k aRequest) throws o {
		return (NitroVersions) mProvider.getCachable(aRequest).a;
	}

	@Override
	public k prepareRequest(g aRequestParams) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		// The params must be this class's Params or the cast throws; storageHint is read from the
		// base g object.
		return prepareRequest(((Params) aRequestParams).pids, aRequestParams.storageHint);
	}

	private k prepareRequest(final String[] pids, int storageHint) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
		final Config config = mFeedContext.a();
		String nitroApiKey = config.getNitroApiKey();
		String mediaSetHi = config.getMediaSetHi();
		String nitroUrl = config.getVersionsUrlBuilder().a(nitroApiKey, pids, mediaSetHi);
		return createRequest(nitroUrl, storageHint);
	}

	public static g createRequestParams(final String pid) {
		// Wraps a single pid in a one-element array, so both overloads produce the same Params
		// shape; for example, "p1" becomes pids {"p1"}.
		return createRequestParams(new String[] {pid});
	}

	public static g createRequestParams(final String[] pids) {
		Params params = new Params();
		// The array reference is stored, not copied, so later changes the caller makes to it show
		// up in these params.
		params.pids = pids;
		return params;
	}

	public static class Params extends g {
		public String[] pids;
	}
}
