/*
 * Builds the app-wide feed stack once from a context and a cache data source. It creates a feed
 * manager over a resource-backed context, model services on top of that manager, and a task queue
 * registered with a shared retrying task consumer. Getters hand out these single instances, and
 * other queues can be attached to the same consumer.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.ModelServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.ModelServicesCompatImpl;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.LinkedListTaskQueue;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.RetryableBgTaskHandler;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManagerContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.filecache.CacheDataSource;

/**
 * Access to the feed manager, model services and the app level task consumer.
 *
 */
public class FeedSupportCompat {

	private FeedManager mFeedManager;
	private ModelServicesCompat mModelService;
	
	private LinkedListTaskQueue mAppLevelTaskQueue; 
	/**
	 * Created with the object, so it exists before createAppTaskQueue registers the queue with it.
	 */
	private RetryableBgTaskHandler mTaskConsumer = new RetryableBgTaskHandler();
	
	/**
	 * Context must be passed to the constructor.
	 * 
	 * @param context Any context; its application context is used.
	 */
	public FeedSupportCompat(Context context, CacheDataSource cacheDatasource) {
		// Order matters: the model services are built from mFeedManager, which is null until
		// createModelProviderInstance has run.
		createModelProviderInstance(context, cacheDatasource);
		createModelServiceInstance(); 
		createAppTaskQueue();
	}
	
	private void createAppTaskQueue() {
		mAppLevelTaskQueue = new LinkedListTaskQueue();
		mTaskConsumer.addTaskProvider(mAppLevelTaskQueue);
	}
	
	private void createModelServiceInstance() {
		mModelService = new ModelServicesCompatImpl(mFeedManager); 
	}

	private void createModelProviderInstance(Context context, CacheDataSource cacheDatasource) {
		// Passes the application context, so the feed context never keeps hold of a shorter-lived
		// activity given to the constructor.
		FeedManagerContext mpContext = new FeedManagerContextImpl( context.getApplicationContext(), cacheDatasource) ;
		mFeedManager = new FeedManager(mpContext);
	}

	public ModelServicesCompat getModelServices() {
		return mModelService;
	}
	
	public RetryableBgTaskHandler getTaskConsumer() {
		return mTaskConsumer;
	}

	public FeedManager getFeedManager() {
		return mFeedManager;
	} 
}
