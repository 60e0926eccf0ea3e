/*
 * Builds Nitro request URLs for one page of a TLEC's available episodes and loads the response as
 * a NitroProgrammeList. createRequestParams fills a Params object, and prepareRequest reads the
 * API key, the high media set and the URL builder from the current config to make a FeedRequest.
 * getModel hands that request to a transformer, which fetches the text through a cachable string
 * provider and parses it.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public final class NitroAvailableEpisodesFeed extends AbstractModelFeed<NitroProgrammeList> {

    private NitroProgrammeListTransformer nitroTransformer;
    private FeedContext feedContext;

    public NitroAvailableEpisodesFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        // Raw response text comes from a cachable string provider set up with the NitroUtils
        // request properties. That provider is only handed to the transformer, which turns the
        // text into a NitroProgrammeList.
        final CachableProvider<String> provider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
        nitroTransformer = new NitroProgrammeListTransformer(provider);
    }
    
    @Override
    public NitroProgrammeList getModel(FeedRequest feedRequest) throws BaseDataException {
        // Any fetch or parse failure reaches the caller as the BaseDataException thrown by
        // getCachable.
        return nitroTransformer.getCachable(feedRequest).value;
    }

    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        // Params must be the nested Params type built by createRequestParams. Params from any
        // other feed fail this cast with a ClassCastException.
        Params typedParams = (Params) params;
        return prepareRequest(typedParams.tlecId, typedParams.page, params.storageHint);
    }
    
    private FeedRequest prepareRequest(TlecId tleoId, int page, int storageHint) throws UnavailableDataException {
        // Config is read on every call, so a config change affects the next request rather than
        // being fixed at construction.
        Config config = feedContext.getConfig();
        String nitroApiKey = config.getNitroApiKey();
        String mediaLocation = config.getMediaSetHi();
        
        String url = config.getNitroAvailableEpisodesUrlBuilder().buildTlecPageUrl(nitroApiKey, tleoId, page, mediaLocation);
        
        return createRequest(url, storageHint);
    }
    
    public static FeedParams createRequestParams(TlecId tleoId, int page){
        Params params = new Params();
        params.tlecId = tleoId;
        params.page = page;
        return params;
    }
    
    public static class Params extends FeedParams {
        /**
         * The id defaults to TlecId.NULL rather than null, and page defaults to 0 when Params is
         * created directly.
         */
        public TlecId tlecId = TlecId.NULL;
        public int page;
    }
}
