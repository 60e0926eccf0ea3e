/*
 * Fetches the stations near a latitude and longitude from LocalStationsFeed and passes the list to
 * onLocalStationsLoaded. There is no null check, so implementations must handle a null list.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.LocalStationsFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.model.Station;

public abstract class GetLocalStationsTaskBase extends GetFeedModelTaskBase<List<Station>> {

    /**
     * Static so it can build the feed-specific params inside the super(...) call.
     */
    private static ModelFeed.Params getParams(double latitude, double longitude) {
        LocalStationsFeed.Params params = new LocalStationsFeed.Params();
        params.latitude = latitude;
        params.longitude = longitude;
        return params;
    }

    public GetLocalStationsTaskBase(double latitude, double longitude) {
        super(LocalStationsFeed.class, getParams(latitude, longitude));
    }

    @Override
    protected void onModelLoaded(List<Station> stations) {
        onLocalStationsLoaded(stations);
    }

    //can be subclassed
    protected abstract void onLocalStationsLoaded(List<Station> stations);
}
