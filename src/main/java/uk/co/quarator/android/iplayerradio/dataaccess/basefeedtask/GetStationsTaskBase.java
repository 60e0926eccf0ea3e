/*
 * Loads the station list from StationsFeed, given only a storage hint, and passes the resulting
 * List<Station> to onStationsReceived, which subclasses must implement.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.StationsFeed;
import uk.co.quarator.android.iplayerradio.model.Station;

public abstract class GetStationsTaskBase extends GetFeedModelTaskBase<List<Station>> {

    public GetStationsTaskBase(int storageHint) {
        super(StationsFeed.class, createModelFeedParams(storageHint));
    }

    @Override
    protected void onModelLoaded(List<Station> model) {
        onStationsReceived(model);
    }

    protected abstract void onStationsReceived(List<Station> results);
}
