package uk.co.quarator.android.iplayerradiov2.application.trackfeed.api;

/**
 * Allows submission of TrackFeeds to a service.
 */
public interface TrackFeedSubmitter extends ListenerRegistry {

    /**
     * Attempts to submit a TrackFeed, with the attributes given, to a service.
     *
     * @param recordId The record of which the TrackFeed belongs.
     * @param vpid The current vpid associated with the record.
     */
    void submitTrackFeed(final String recordId, final String vpid);
}
