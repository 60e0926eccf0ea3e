package uk.co.quarator.android.iplayerradiov2.application.trackfeed.api;

/**
 * Allows listeners to register for notifications when the TrackFeed of a record has been updated in a service.
 */
public interface ListenerRegistry {

    /**
     * Subscribes to notifications of TrackFeed changes.
     *
     * @param listener
     *            The listener to register.
     */
    void addListener(TrackFeedListener listener);

    /**
     * Unsubscribes from notifications of TrackFeed changes.
     *
     * @param listener
     *            The listener to unregister.
     */
    void removeListener(TrackFeedListener listener);

    /**
     * Provides a listener hook for receiving notifications when a TrackFeed is updated.
     */
    public interface TrackFeedListener {
        /**
         * Signals changes to a TrackFeed in a service.
         *
         * @param recordId
         *            The ID of the record of which the TrackFeed belongs.
         */
        void onTrackFeedChanged(final String recordId);
    }
}
