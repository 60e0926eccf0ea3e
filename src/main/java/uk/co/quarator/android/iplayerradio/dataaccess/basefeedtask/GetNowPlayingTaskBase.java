/*
 * Fetches what is playing on one station from NowPlayingFeed and calls onNowPlayingLoaded only
 * when the result is non-null.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.NowPlayingFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.model.nowplaying.NowPlaying;

public abstract class GetNowPlayingTaskBase extends GetFeedModelTaskBase<NowPlaying> {

    private static ModelFeed.Params getParams(String stationId) {
        NowPlayingFeed.Params params = new NowPlayingFeed.Params();
        params.stationId = stationId;

        return params;
    }

    public GetNowPlayingTaskBase(String stationId) {
        super(NowPlayingFeed.class, getParams(stationId));
    }

    @Override
    protected void onModelLoaded(NowPlaying nowPlaying) {
        // A null result ends here silently, so subclasses cannot observe an empty fetch. This
        // override also bypasses the listener route.
        if (nowPlaying != null) {
            onNowPlayingLoaded(nowPlaying);
        }
    }

    //can be overridden by subclass
    protected abstract void onNowPlayingLoaded(NowPlaying nowPlaying);
}
