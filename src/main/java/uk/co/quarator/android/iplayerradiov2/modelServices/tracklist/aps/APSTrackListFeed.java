/*
 * Loads a programme's track list as an APSTrackList. The constructor chains an HTTP string
 * provider into APSTrackListTransformer, which parses the JSON, and wraps both in a BlockingCache.
 * prepareRequest builds the URL from the programme id through the config, and getModel reads the
 * parsed list through the cache. createRequestParams builds the Params object that prepareRequest
 * casts to.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps;

import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public final class APSTrackListFeed extends AbstractModelFeed<APSTrackList> {
    private final FeedContext feedContext;

    private final BlockingCache<APSTrackList> provider;

    public APSTrackListFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        CachableProvider<String> httpStringProvider = ProviderFactory.stringProvider(feedContext, true);
        CachableProvider<APSTrackList> transformer = new APSTrackListTransformer(httpStringProvider);
        // getModel reads only through this cache, so parsing happens in the transformer behind it.
        provider = new BlockingCache<APSTrackList>(transformer);
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams feedParams) throws UnavailableDataException {
        // The cast throws ClassCastException if the params came from another feed's
        // createRequestParams.
        final Params params = (Params) feedParams;
        return prepareRequest(params.programmeId, params.storageHint);
    }

    private FeedRequest prepareRequest(String programmeId, final int storageHint) throws UnavailableDataException {

        final Config config = feedContext.getConfig();
        final String url = config.getAPSTrackListUrlBuilder().forProgramme(programmeId);

        return createRequest(url, storageHint);
    }

    @Override
    public APSTrackList getModel(FeedRequest request) throws BaseDataException {
        try {
            final APSTrackList list = provider.getCachable(request).value;
            // A null list covers a null or empty JSON body, and a null tracks covers a body
            // without segment_events; both are rejected below.
            if (list != null && list.tracks != null) {
                return list;
            }
            // Thrown with no cause, so an empty or keyless response ends as the same exception
            // type as a failed load.
            throw new DetailedDataException();
        } catch (BaseDataException | JsonSyntaxException e) {
            throw new DetailedDataException(e);
        }
    }

    /**
     * Only programmeId is set; storageHint keeps whatever default FeedParams gives it.
     */
    public static ModelFeed.FeedParams createRequestParams(String programmeId) {
        final APSTrackListFeed.Params params = new APSTrackListFeed.Params();
        params.programmeId = programmeId;
        return params;
    }

    public static class Params extends ModelFeed.FeedParams {
        public String programmeId;
    }
}
