package uk.co.quarator.android.iplayerradiov2.application.trackfeed.rms;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry.TrackFeedListener;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.TrackFeedSubmitter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.modelServices.rms.RmsAddTrackFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracks.TrackFeedActionResult;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

/**
 * Submits track feeds to the RMS service and notifies registered listeners.
 */
public final class AddTrackFeedManager implements TrackFeedSubmitter {
    /**
     * Canonical name of this class.
     */
    private static final String CLASS_TAG = AddTrackFeedManager.class.getCanonicalName();
    /**
     * The TrackFeed listener registry.
     */
    private final List<TrackFeedListener> listeners = new ArrayList<TrackFeedListener>();
    /**
     * Lookup for feeds, also handed to the loaders.
     */
    private final FeedManager serviceLocator;
    /**
     * A TaskQueue for launching tasks.
     */
    private final TaskQueue requestManager;

    /**
     * Constructs an instance of the AddTrackFeedManager using an FeedManager instance.
     * @param serviceLocator
     *            The feed model loader repository. Assumed non-null.
     * @param requestManager
     *            A TaskQueue for launching tasks.
     */
    public AddTrackFeedManager(final FeedManager serviceLocator, final TaskQueue requestManager) {
        this.serviceLocator = serviceLocator;
        this.requestManager = requestManager;
    }

    /**
     * Attempts to submit a TrackFeed to the RMS service.
     *
     * @param recordId
     *            the recordId of the track feed ({@link String}).
     * @param vpid
     *            the current vpid of the track feed ({@link String}).
     */
    @Override
    public void submitTrackFeed(final String recordId, final String vpid) {
        sendAddTrackRequest(recordId, vpid);
    }

    /**
     * Sends an Add Track Feed request and notifies the listeners once it has loaded.
     * @param recordId
     *            the recordId of the tracks feed
     * @param vpid
     *            the vpid of the programme
     */
    private void sendAddTrackRequest(final String recordId, final String vpid) {
        // The loader accepts any loaded result as valid, and load errors are dropped, so listeners
        // hear only of successful loads.
        ModelLoader<TrackFeedActionResult> loader = buildTrackFeedRequest(recordId, vpid);
        loader.setValidityChecker(ValidityCheck.ALWAYS_VALID);
        loader.setOnErrorListener(new ErrorListener() {
            @Override
            public void onError(final BaseDataException exception) {
            }
        });
        loader.setOnModelLoadedListener(new ModelLoadedListener() {
            @Override
            public void onModelLoaded(final Object model) {
                // Only a non-null result cast to TrackFeedActionResult reaches here; its content
                // is not inspected, only the record ID is passed on.
                this.handleResult((TrackFeedActionResult) model);
            }

            public void handleResult(final TrackFeedActionResult result) {
                notifyListeners(recordId);
            }
        });
        // Loading runs through the task queue, so listeners are notified from the loaded-model
        // callback, not before this method returns.
        loader.enqueue(this.requestManager);
    }

    /**
     * Builds a TrackFeed request loader, using the FeedManager to select an appropriate request, using the parameters provided.
     * @param recordId
     *            the recordId of the tracks owning feed.
     * @param vpid
     *            the trackfeeds current vpid.
     * @return A loader for the feed.
     */
    private ModelLoader<TrackFeedActionResult> buildTrackFeedRequest(final String recordId, final String vpid) {
        // The cast assumes the FeedManager returns an RmsAddTrackFeed for this class key; anything
        // else throws ClassCastException here.
        final RmsAddTrackFeed feed = (RmsAddTrackFeed) this.serviceLocator.getFeed(RmsAddTrackFeed.class);
        return new ModelLoader<TrackFeedActionResult>(feed, this.buildRequestParams(recordId, vpid), this.serviceLocator);
    }

    /**
     * @param recordId
     *            the recordId of the tracks owning feed.
     * @return The network request parameters.
     */
    private RmsAddTrackFeed.Params buildRequestParams(final String recordId, final String segmentEventPid) {
        // The vpid argument is sent as the segment event PID parameter of the request.
        final RmsAddTrackFeed.Params params = new RmsAddTrackFeed.Params();
        params.recordId = recordId;
        params.segmentEventPid = segmentEventPid;
        return params;
    }

    @Override
    public void addListener(final TrackFeedListener listener) {
        // Duplicates are allowed, so a listener added twice is notified twice per result.
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(final TrackFeedListener listener) {
        // Removes only one occurrence of the listener; a listener added twice must be removed
        // twice.
        this.listeners.remove(listener);
    }

    /**
     * @param recordId
     *            The record ID for which the TrackFeed has been added.
     */
    private void notifyListeners(final String recordId) {
        // Iterates a copy so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (TrackFeedListener currentListener : this.copyListeners()) {
            currentListener.onTrackFeedChanged(recordId);
        }
    }

    /**
     * @return A shallow copy of the listener list.
     */
    private List<TrackFeedListener> copyListeners() {
        return new ArrayList<TrackFeedListener>(this.listeners);
    }
}
