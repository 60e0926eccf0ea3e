/*
 * Loads metadata for a set of collection ids from Nitro in one request and returns it as a list of
 * Collection models. prepareRequest builds a single URL from the API key and the whole id array.
 * getModel reads the parsed NitroCollectionList through a BlockingCache wrapped around the
 * transformer, and NitroCollectionUtil converts the result. Unlike the programme feeds, this feed
 * takes no page parameter.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import java.util.List;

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
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroCollectionListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroCollectionList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroCollectionUtil;

public final class NitroCollectionListFeed extends AbstractModelFeed<List<Collection>> {
    
    private FeedContext feedContext;
    private CachableProvider<NitroCollectionList> provider;
    
    public NitroCollectionListFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        // The local provider shadows the field of the same name. The string provider is only
        // handed to the transformer, and the field keeps the BlockingCache.
        final CachableProvider<String> provider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
        NitroCollectionListTransformer creator = new NitroCollectionListTransformer(provider);
        
        // Wrapping the transformer in a BlockingCache puts an extra cache layer in front of it.
        // The programme feeds here call their transformer directly.
        this.provider = new BlockingCache<NitroCollectionList>(creator);
    }
    
    
    @Override
    public FeedRequest prepareRequest(FeedParams params) throws UnavailableDataException {
        // Params must be this class's Params, or the cast throws a ClassCastException.
        Params typedParams = (Params) params;
        return prepareRequest(typedParams.collectionIds, params.storageHint);
    }
    
    @Override
    public List<Collection> getModel(final FeedRequest req) throws BaseDataException {
        NitroCollectionList result = provider.getCachable(req).value;
        
        // Conversion to Collection models runs on every call, on whatever value the cache
        // returned.
        return NitroCollectionUtil.createCollectionList(result);
    }
    
    private FeedRequest prepareRequest(CollectionId[] collectionIds, int storageHint) throws UnavailableDataException {
        Config config = feedContext.getConfig();
        String nitroApiKey = config.getNitroApiKey();
        
        // The whole array goes into one URL, so one request covers every listed collection. A null
        // collectionIds, which is the Params default, is passed to the builder as it is.
        String url = config.getNitroCollectionUrlBuilder().buildCollectionUrl(nitroApiKey, collectionIds);
        
        return createRequest(url, storageHint);
    }
    
    public static FeedParams createRequestParams(CollectionId[] collectionIds){
        Params params = new Params();
        params.collectionIds = collectionIds;
        return params;
    }
    
    public static class Params extends FeedParams {
        /**
         * Has no default and stays null until createRequestParams or the caller sets it.
         */
        public CollectionId[] collectionIds;
        
    }

}
