/*
 * Builds location lookup tasks. Each task loads a Locator from LocatorFeed for the given
 * coordinates and passes the result through an interceptor. The task is then wrapped in a
 * ServiceTaskAdapter tied to the caller's queue. The interceptor stores any station id it finds,
 * together with the request's coordinates and the current time, in a LocalStationCache. That cache
 * belongs to this instance and is shared by every task the instance creates.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.locator;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.model.locator.Locator;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.InterceptableModelLoaderTask;

/**
 * An implementation of {@link LocatorServices} that loads data from a {@link LocatorFeed}.
 *
 */
public final class LocatorServicesImpl implements LocatorServices {
	
	private FeedManager feedManager;
	/**
	 * Written only by the interceptor, after a load whose Locator carries a station id.
	 */
	private LocalStationCache localStationCache = new LocalStationCache();

	public LocatorServicesImpl( final FeedManager feedManager ) {
		this.feedManager = feedManager;
	}
	
	/**
	 * This private overload returns the raw task, and the public overload adapts it to a
	 * TaskQueue.
	 */
	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Locator> createLocatorTask(final float latitude, final float longitude) {
        LocatorFeed feed = (LocatorFeed) feedManager.getFeed(LocatorFeed.class);

        LocatorFeed.Params params = new LocatorFeed.Params();
        params.latitude  = latitude;
        params.longitude = longitude;

        final ModelLoader<Locator> loader = new ModelLoader<Locator>(feed, params, feedManager );
		final InterceptableModelLoaderTask<Locator> task = new InterceptableModelLoaderTask<Locator>( loader);
        // The interceptor is attached to the task, so it sees each loaded model before the model
        // is handed on.
        task.setInterceptor(createLocatorInterceptor(latitude, longitude));
        return  task;
	}
	
	public ServiceTask<Locator> createLocatorTask( final float latitude, final float longitude, final TaskQueue taskQueue ){
		return new ServiceTaskAdapter<Locator>( createLocatorTask( latitude, longitude), taskQueue);
	}

    private InterceptableModelLoaderTask.Interceptor<Locator> createLocatorInterceptor(final float latitude, final float longitude) {
        return new InterceptableModelLoaderTask.Interceptor<Locator>(){
            @Override
            public Locator interceptModelLoad(Locator originalModel){
                // A Locator without a station id leaves the cache unchanged. The coordinates
                // stored are the ones from the request, not from the response.
                if ( originalModel.hasStationId() ){
                    localStationCache.setStationId(originalModel.getStationId(), latitude, longitude, System.currentTimeMillis());
                }
                // The model is returned unchanged, because the interceptor only records it and
                // does not alter it.
                return originalModel;
            }
        };
    }

}
