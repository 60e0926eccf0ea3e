/*
 * Converts a programme's APSTrackList into app Track objects, keeping only segments of type music.
 * Request preparation and parameter creation are delegated to an internal APSTrackListFeed, so a
 * request prepared here is read by that same feed in getModel. A list with no music tracks is
 * treated as an error, not returned as an empty result.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.TrackUtil;

public final class TracksFeed extends AbstractModelFeed<List<Track>>  {

    private final APSTrackListFeed sourceFeed;

    public TracksFeed(FeedContext feedContext) {
        super(feedContext);
        sourceFeed = new APSTrackListFeed(feedContext);
    }

    @Override
    public List<Track> getModel(FeedRequest feedRequest) throws BaseDataException {
        // sourceFeed.getModel throws rather than return a list with null tracks, so the loop needs
        // no null check.
        final APSTrackList tracklist = sourceFeed.getModel(feedRequest);
        final List<Track> tracks = new ArrayList<Track>();
        for (APSTrackList.APSTrack track : tracklist.tracks) {
            if(track.isOfTypeMusic()){
                // Each music segment becomes one Track, in the order it appears in the response.
                tracks.add(TrackUtil.getTrackFromAPSTrack(track));
            }
        }
        // Throws the same exception type the source feed uses for failed loads, so callers handle
        // an empty programme the same way. A list holding only non-music segments ends here, for
        // example.
        if(tracks.isEmpty()){
            throw new DetailedDataException("No music tracks in list");
        }
        return tracks;
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams feedOnDemandParams) throws UnavailableDataException {
        return sourceFeed.prepareRequest(feedOnDemandParams);
    }

    public static ModelFeed.FeedParams createRequestParams(String programmeIdString) {
        return APSTrackListFeed.createRequestParams(programmeIdString);
    }
}
