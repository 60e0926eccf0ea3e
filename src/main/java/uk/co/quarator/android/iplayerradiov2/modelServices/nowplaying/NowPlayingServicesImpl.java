/*
 * Supplies now-playing tasks: each call to createNowPlayingTask builds a fresh NowPlayingTask for
 * the given media set id, and all of them share the FeedManager passed to the constructor.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplaying;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.Task;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;

public class NowPlayingServicesImpl implements NowPlayingServices {
    private FeedManager mFeedManager;
    
    public NowPlayingServicesImpl(final FeedManager feedManager) {
        mFeedManager = feedManager;
    }

    @Override
    public Task<Track> createNowPlayingTask(String mediaSetId) {
        return new NowPlayingTask(mediaSetId, mFeedManager);
    }
}
