/*
 * Fetches the first broadcast of a programme from the Nitro service as a Broadcast model.
 * prepareRequest turns a programme id and a storage hint into a FeedRequest whose URL comes from
 * the config's first-broadcast builder and the Nitro API key. getModel then hands that request to
 * a provider chain built once in the constructor, which fetches the raw string and transforms it
 * into a NitroBroadcastsList. A request must be prepared before the model can be asked for.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.DataProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.d.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.FeedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.NoBroadcastsException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.Feed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.l.TransformingProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.g.Traceable;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public class NitroFirstBroadcastFeed extends Feed<Broadcast> {

    private DataProvider<NitroBroadcastsList> mProvider;
    private FeedContext mFeedContext;

    public NitroFirstBroadcastFeed(FeedContext feedContext) {
        super(feedContext);
        mFeedContext = feedContext;

        // The string provider carries the Nitro request properties, and the transformer wraps it
        // so that mProvider yields parsed broadcast lists rather than raw text.
        DataProvider<String> stringProvider= ProviderFactory.createProvider(mFeedContext, true	, NitroUtils.getNitroRequestProperties());
        NitroBroadcastTransformer transformer = new NitroBroadcastTransformer(stringProvider);
        mProvider = new TransformingProvider<NitroBroadcastsList, String>(transformer);
    }


    @Override
    @Traceable
    public Broadcast getModel(final FeedRequest feedRequest) throws FeedException {
        final NitroBroadcastsList broadcastsList = mProvider.getCachable(feedRequest).getData();
        // An empty list is reported as NoBroadcastsException instead of returning null, so callers
        // must handle that exception.
        if (!broadcastsList.hasBroadcasts()) {
            throw new NoBroadcastsException();
        }
        // Only the first entry is converted; any later broadcasts in the list are ignored.
        return NitroBroadcastUtils.createBroadcast(broadcastsList.getBroadcasts()[0]);
    }

    @Override
    @Traceable
    public FeedRequest prepareRequest(FeedParams feedParameters) throws RequestException {
        // The cast assumes the caller built a NitroFirstBroadcastFeed.Params; any other FeedParams
        // subtype throws ClassCastException.
        final Params nsParams = (Params) feedParameters;
      return prepareRequest(feedParameters.storageHint, nsParams.programmeId);
    }

    @Traceable
    public FeedRequest prepareRequest(int storageHint,
                                      String programmeId) throws RequestException {
        final Config config = mFeedContext.getConfig();
        final String nitroApiKey = config.getNitroApiKey();
        final String url = config.getFirstBroadcastUrlBuilder().build(nitroApiKey,
                programmeId);
        return createRequest(url, storageHint);
    }

    public static class Params extends FeedParams {
      public String programmeId;
    }
}
