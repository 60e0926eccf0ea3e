/*
 * Builds Nitro request URLs for one page of the available programmes under a TLEC id and loads the
 * response as a NitroProgrammeList. createRequestParams records the id and page, and
 * prepareRequest builds the URL from the current config's API key, high media set and
 * programmes-for-TLEC URL builder. getModel parses the response through a transformer backed by a
 * cachable string provider. AvailableProgrammesForTlecFeed later filters out brands and series.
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

public final class NitroAvailableProgrammesForTlecFeed extends AbstractModelFeed<NitroProgrammeList> {

    private NitroProgrammeListTransformer nitroTransformer;
    private FeedContext feedContext;

    public NitroAvailableProgrammesForTlecFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        // The string provider carries the NitroUtils request properties. It is only passed into
        // the transformer, which does both the fetching and the parsing.
        final CachableProvider<String> provider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
        nitroTransformer = new NitroProgrammeListTransformer(provider);
    }
    
    @Override
    public NitroProgrammeList getModel(FeedRequest feedRequest) throws BaseDataException {
        // Returns only the value from the cachable result. Failures surface as the
        // BaseDataException thrown by getCachable.
        return nitroTransformer.getCachable(feedRequest).value;
    }

    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        // The cast requires this class's own Params, so params built by another feed fail with a
        // ClassCastException.
        Params typedparams = (Params) params;
        return prepareRequest(typedparams.tlecId, typedparams.page, params.storageHint);
    }
    
    private FeedRequest prepareRequest(TlecId tleoId, int page, int storageHint) throws UnavailableDataException {
        Config config = feedContext.getConfig();
        String nitroApiKey = config.getNitroApiKey();
        String mediaLocation = config.getMediaSetHi();
        
        
        // This is the same call shape as the episodes feed, but a different builder from config,
        // so only the endpoint differs between the two feeds.
        String url = config.getNitroAvailableProgrammesForTlecUrlBuilder().buildTlecPageUrl(nitroApiKey, tleoId, page, mediaLocation);
        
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
         * Defaults to TlecId.NULL rather than null. Page is 0 unless it is set.
         */
        public TlecId tlecId = TlecId.NULL;
        public int page;
    }
}
