/*
 * Fetches the next broadcast of a programme on a station from the Nitro service as a Broadcast
 * model. prepareRequest builds the URL from the config's next-on builder, the Nitro API key, the
 * tlecid, the station id and a start date written in the Nitro date format. getModel sends the
 * resulting FeedRequest through a provider built in the constructor, which fetches the response
 * string and parses it into a NitroBroadcastsList, then keeps the first broadcast.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.util.Calendar;
import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.DataProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.d.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.FeedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.NoBroadcastsException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.Feed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.g.Traceable;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public class NitroNextOnFeed extends Feed<Broadcast> {

    private DataProvider<NitroBroadcastsList> mProvider;
    private FeedContext mFeedContext;

    public NitroNextOnFeed(FeedContext feedContext) {
        super(feedContext);
        mFeedContext = feedContext;

        DataProvider<String> stringProvider= ProviderFactory.createProvider(mFeedContext, true, NitroUtils.getNitroRequestProperties());
        // The transformer is used directly as the provider, fed by a string provider that carries
        // the Nitro request properties.
        mProvider = new NitroBroadcastTransformer(stringProvider);
    }

    @Override
    @Traceable
    public Broadcast getModel(final FeedRequest feedRequest) throws FeedException {
        final NitroBroadcastsList broadcastsList = (NitroBroadcastsList) mProvider.getCachable(feedRequest).getData();
        // An empty list surfaces as NoBroadcastsException rather than a null model; when several
        // broadcasts come back, only index 0 is converted.
        if (!broadcastsList.hasBroadcasts()) {
            throw new NoBroadcastsException();
        }
        return NitroBroadcastUtils.createBroadcast(broadcastsList.getBroadcasts()[0]);
    }

    @Override
    @Traceable
    public FeedRequest prepareRequest(FeedParams feedParameters) throws RequestException {
        // The cast needs a NitroNextOnFeed.Params; any other FeedParams subtype throws
        // ClassCastException.
        final Params nsParams = (Params) feedParameters;
        return prepareRequest(feedParameters.storageHint,
                nsParams.tlecid,
                nsParams.stationId,
                nsParams.startFrom);
    }

    @Traceable
    public FeedRequest prepareRequest(int storageHint,
                                      String tlecid,
                                      String stationId,
                                      Date startFrom) throws RequestException {
        final Config config = mFeedContext.getConfig();
        final String nitroApiKey = config.getNitroApiKey();
        // A null start date falls back to the current time, which gives the default documented on
        // Params.startFrom.
        if (startFrom == null) {
            startFrom = new Date();
        }

	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(startFrom);
	    // The calendar is passed through NitroUtils.normalizeTo with 12, and the returned instance
	    // replaces the original before its time is formatted into the URL date string.
	    calendar = NitroUtils.normalizeTo(calendar, 12);

        String dateStr = NitroUtils.nitroDateFormat().format(calendar.getTime());

        final String url = config.getNitroNextOnUrlBuilder().build(nitroApiKey,
                tlecid,
                stationId,
                dateStr);
        return createRequest(url, storageHint);
    }

    public static class Params extends FeedParams {
        public String tlecid;

        public String stationId;

        /**
         * The date to search from. Defaults to the current date.
         */
        public Date startFrom;
    }
}
