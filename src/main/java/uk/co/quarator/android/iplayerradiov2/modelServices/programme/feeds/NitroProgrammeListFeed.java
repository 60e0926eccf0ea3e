/*
 * Fetches a list of Nitro programmes for an array of top-level programme ids. The constructor
 * chains a string provider, built with the Nitro request properties, into a
 * NitroProgrammeListTransformer and wraps that in a BlockingCache; getModel reads its value from
 * that chain. Callers build params with createRequestParams, turn them into a FeedRequest with
 * prepareRequest, and then pass that request to getModel, so prepareRequest has to run first.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public final class NitroProgrammeListFeed extends AbstractModelFeed<NitroProgrammeList> {
    
    /**
     * Kept so that prepareRequest can read the Config each time a request is built, not only at
     * construction.
     */
    private FeedContext feedContext;
    private CachableProvider<NitroProgrammeList> provider;

    public static class Params extends FeedParams {
        public TopLevelProgrammeIdentifier[] programmeIds;
    }

    public NitroProgrammeListFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        
        CachableProvider<String> cachableProvider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
        NitroProgrammeListTransformer transformer = new NitroProgrammeListTransformer(cachableProvider);
        // getModel goes through this cache rather than calling the transformer itself, unlike
        // StationClipsFeed, which calls its transformer directly.
        provider = new BlockingCache<NitroProgrammeList>(transformer);
    }
    
    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        // A ClassCastException is thrown here if the params are not this class's Params, for
        // example params made by another feed's createRequestParams.
        Params paramz = (Params) params;
        return prepareRequest(paramz.programmeIds, paramz.storageHint);
    }

    @Override
    public NitroProgrammeList getModel(FeedRequest request) throws BaseDataException {
        return provider.getCachable(request).value;
    }
    
    private FeedRequest prepareRequest(TopLevelProgrammeIdentifier[] tpis, int storageHint) throws UnavailableDataException {
        Config config = feedContext.getConfig();
        String nitroKey = config.getNitroApiKey();
        // The API key from config and every id in the array go into one URL, so the whole list is
        // fetched in a single request.
        String requestUrl = config.getNitroProgrammesUrlBuilder().forProgrammeIds(nitroKey, tpis);
        return createRequest(requestUrl, storageHint);
    }
    
    /**
     * A convenience method for creating a {NitroProgrammeListFeed.Params} target.
     */
    static public FeedParams createRequestParams(TopLevelProgrammeIdentifier[] tpis) {
        // Only programmeIds is assigned, so storageHint keeps whatever default FeedParams gives
        // it.
        Params params = new Params();
        params.programmeIds = tpis;
        return params;
    }
}
