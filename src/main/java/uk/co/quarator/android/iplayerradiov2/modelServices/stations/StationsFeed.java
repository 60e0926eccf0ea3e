/*
 * Supplies the full list of stations. The constructor builds a chain of providers. A string
 * provider fetches the raw response, and StationsTransformer parses it and adds colours from
 * config. BlockingCache wraps the transformer, and CachingProvider, backed by a
 * CacheRequestHandler over the context's cache store, sits on top. getModel always asks the top of
 * that chain. prepareRequest ignores every param except storageHint and always targets the signed
 * stations URL from config.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.CachingProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.memcache.CacheRequestHandler;
import uk.co.quarator.android.iplayerradiov2.model.StationColoursList;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;

public final class StationsFeed extends AbstractModelFeed<StationsList> {

    private CachableProvider<StationsList> provider;
    private FeedContext feedContext;

    public StationsFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        CachableProvider<String> stringProvider = ProviderFactory.stringProvider(feedContext, true);
        MyStationColoursListProvider coloursProvider = new MyStationColoursListProvider();
        // The transformer is the innermost step that turns the fetched string into a StationsList.
        // The layers built next wrap it, and the outermost one, CachingProvider, is what getModel
        // calls.
        StationsTransformer stationTransformer = new StationsTransformer(coloursProvider,stringProvider);
        BlockingCache<StationsList> provide = new BlockingCache<StationsList>(stationTransformer);
        CacheRequestHandler<StationsList> handler = new CacheRequestHandler<StationsList>(feedContext.getCacheStore());
        provider = new CachingProvider<StationsList>(handler, provide);
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams modelParams) throws UnavailableDataException {
        return prepareRequest(modelParams.storageHint);
    }

    public FeedRequest prepareRequest(int storageHint) throws UnavailableDataException {
        return createRequest(feedContext.getConfig().getStationsUrlBuilder().forSigned(feedContext), storageHint);
    }

    @Override
    public StationsList getModel(FeedRequest request) throws BaseDataException {
        // Only the model value is returned. The cache metadata carried by the Cachable is dropped
        // here.
        return provider.getCachable(request).value;
    }

    /**
     * A non-static inner class that reads the colours from config on every call. Each
     * transformation therefore uses the config current at that moment, not the config from when
     * the feed was built.
     */
    private class MyStationColoursListProvider implements StationsTransformer.StationColoursListProvider {
        @Override
        public StationColoursList getColours() {
            return feedContext.getConfig().getStationsColoursList();
        }
    }
}
