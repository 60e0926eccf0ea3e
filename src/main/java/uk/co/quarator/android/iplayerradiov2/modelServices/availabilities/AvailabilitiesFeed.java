/*
 * Fetches availability records for a set of programme pids and turns them into an
 * AvailabilitiesList. prepareRequest builds the URL from the configured API key, media set and URL
 * builder, and remembers the pids. getModel then reads the parsed JSON through the transformer and
 * keeps only entries tied to those pids. Because the pids live in a field, getModel filters
 * correctly only after prepareRequest(FeedParams) has run for the same request.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.availabilities;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.DataSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.d.DataSourceFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.ModelException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.Feed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.g.Background;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

@Deprecated
public class AvailabilitiesFeed extends Feed<AvailabilitiesList> {
	private final NitroAvailabilitiesListTransformer mNitroAvailabilitiesListTransformer;
	private FeedContext mFeedContext;
	private String[] mPids;

	public AvailabilitiesFeed(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		// The data source is built with the Nitro request properties and handed to the
		// transformer, which does all fetching and JSON parsing for this feed.
		DataSource<String> source = DataSourceFactory.create(feedContext, true, NitroUtils.getNitroRequestProperties());
		mNitroAvailabilitiesListTransformer = new NitroAvailabilitiesListTransformer(source);
	}
	
	@Override
	@Background
	public Request prepareRequest(FeedParams feedParams) throws RequestException {
		// Any other FeedParams subtype throws ClassCastException here.
		AvailabilitiesFeedParams params = (AvailabilitiesFeedParams) feedParams;
		mPids = params.pids;
		return prepareRequest(params.pids, params.page, params.storageHint);
	}
	
	@Override
	@Background
	public AvailabilitiesList getModel(Request req) throws ModelException {
		NitroAvailabilitiesList nitroAvailabilities = (NitroAvailabilitiesList) mNitroAvailabilitiesListTransformer.getCachable(req).value;
		return NitroAvailabilitiesUtil.createAvailabilitiesListForPids(nitroAvailabilities, mPids);
	}
	
	/**
	 * Unlike the FeedParams overload, this one leaves mPids untouched, so calling it alone does
	 * not set up getModel's filter.
	 */
	public Request prepareRequest(String[] pids, int pg, int storageHint) throws RequestException {
		final Config config = mFeedContext.getConfig();
		final String apiKey = config.getNitroApiKey();
		final String mediaSet = config.getMediaSetHi();
		final String constuctedUrl = config.getNitroAvailabilitiesUrlBuilder().build(apiKey, pids, pg, mediaSet);
		Request request = createRequest(constuctedUrl, storageHint);
		return request;
	}
}
