/*
 * A static factory that builds a stations-list ModelLoader over the shared StationsFeed with
 * default params. It wraps the loader in a ServiceTaskAdapter bound to the given queue. The loader
 * goes straight into the adapter, with no relay listener in between, unlike the one in
 * StationsListTask.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class StationsListTaskCreator {

    public static ServiceTask<StationsList> createStationsListTask(FeedManager feedManager, TaskQueue tasks) {
        StationsFeed feed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
        ModelFeed.FeedParams params = new ModelFeed.FeedParams();
        ModelLoader<StationsList> task = new ModelLoader<StationsList>(feed, params, feedManager);
        return new ServiceTaskAdapter<StationsList>(task, tasks);
    }
}
