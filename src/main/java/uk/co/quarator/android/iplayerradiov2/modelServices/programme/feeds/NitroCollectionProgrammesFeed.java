/*
 * Fetches one page of the programmes in a collection from Nitro as a NitroProgrammeList. Callers
 * build Params with a collection id string and a page number, and prepareRequest turns them into a
 * URL using the API key and the collection-programmes URL builder from the current config.
 * getModel parses the response through a transformer over a cachable string provider. Unlike the
 * TLEC feeds, no media set value goes into the URL.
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
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public final class NitroCollectionProgrammesFeed extends AbstractModelFeed<NitroProgrammeList>{

    private NitroProgrammeListTransformer nitroTransformer;
    private FeedContext feedContext;
    
    public NitroCollectionProgrammesFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        final CachableProvider<String> provider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
        // The provider carries the NitroUtils request properties and is used only inside the
        // transformer, which returns a parsed NitroProgrammeList.
        nitroTransformer = new NitroProgrammeListTransformer(provider);
    }

    @Override
    public NitroProgrammeList getModel(FeedRequest feedRequest) throws BaseDataException {
        return nitroTransformer.getCachable(feedRequest).value;
    }

    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        // The cast requires this class's Params, so params from another feed throw a
        // ClassCastException.
        Params typedParams = (Params) params;
        return prepareRequest(typedParams.collectionId, typedParams.page, params.storageHint);
    }
    
    private FeedRequest prepareRequest(String collectionId, int page, int storageHint) throws UnavailableDataException {
        Config config = feedContext.getConfig();
        String nitroApiKey = config.getNitroApiKey();
        
        // buildPidPageUrl takes the id as a plain string. CollectionProgrammesFeed supplies it
        // from CollectionId.stringValue().
        String url = config.getNitroCollectionProgrammesUrlBuilder().buildPidPageUrl(nitroApiKey, collectionId, page);
        
        return createRequest(url, storageHint);
    }
    
    public static FeedParams createRequestParams(String collectionId, int page){
        Params params = new Params();
        params.collectionId = collectionId;
        params.page = page;
        return params;
    }
    
    public static class Params extends FeedParams {
        /**
         * Defaults to null, unlike the TlecId.NULL default used by the TLEC feeds' Params.
         */
        public String collectionId;
        public int page;
    }

}
