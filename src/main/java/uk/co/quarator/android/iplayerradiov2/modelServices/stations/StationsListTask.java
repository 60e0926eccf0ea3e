/*
 * Wraps a stations-list ModelLoader behind the feed-level TaskQueue interface. Calls that set
 * error listeners, set validity checks or enqueue are forwarded straight to that loader. Loaded
 * results go through a relay listener installed in the constructor, which passes them to whatever
 * listener is later set through setOnModelLoadedListener. That listener must therefore be set
 * before the load completes, because the relay dereferences the field without a null check.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

/**
 * The interface is named in full because tasks.TaskQueue is imported under the same simple name
 * and is used as the enqueue parameter type.
 */
public final class StationsListTask implements uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<StationsList> {

    private final ModelLoader<StationsList> stationsListTask;

    private ModelLoadedListener<StationsList> listener;
    private FeedManager feedManager;

    public StationsListTask(FeedManager feedManager) {
        this.feedManager = feedManager;
        // feedManager must be assigned first, because createStationsListTask reads the field.
        stationsListTask = createStationsListTask();
        stationsListTask.setOnModelLoadedListener(new ModelLoadedListener<StationsList>() {
            @Override
            public void onModelLoaded(StationsList model) {
                listener.onModelLoaded(model);
            }
        });
    }

    private ModelLoader<StationsList> createStationsListTask() {
        StationsFeed feed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
        // Default FeedParams carry no station-specific data, because StationsFeed only reads
        // storageHint.
        ModelFeed.FeedParams params = new ModelFeed.FeedParams();
        return new ModelLoader<StationsList>(feed, params, feedManager);
    }

    @Override
    public void setOnModelLoadedListener(ModelLoadedListener<StationsList> listener) {
        this.listener = listener;
    }

    @Override
    public void setOnErrorListener(ErrorListener listener) {
        stationsListTask.setOnErrorListener(listener);
    }

    @Override
    public void setValidityChecker(ValidityCheck validityChecker) {
        stationsListTask.setValidityChecker(validityChecker);
    }

    @Override
    public void enqueueAtFront(TaskQueue tq) {
        stationsListTask.enqueueAtFront(tq);
    }

    @Override
    public void enqueue(TaskQueue tq) {
        stationsListTask.enqueue(tq);
    }
}
