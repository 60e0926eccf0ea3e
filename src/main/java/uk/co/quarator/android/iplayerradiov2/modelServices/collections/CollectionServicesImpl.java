/*
 * Builds the collection service tasks by pairing a feed object with request parameters in a
 * ModelLoader, which serves as a data-access task, and then wrapping it in a ServiceTaskAdapter
 * tied to the caller's queue. Both programme-list variants share one pipeline that adds the
 * programme entity cache and then station names, so their results are post-processed the same way.
 * Single-collection lookups reuse the collection-list loader with a one-element id array and
 * unwrap the first result. The FeedManager supplies the context for every feed and is passed into
 * each loader.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.collections;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.DetailedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.collections.NavigationPromotion;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.GroupId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.AvailableProgrammesForTlecFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.CollectionProgrammesFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroCollectionListFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmecachetasks.ModelLoaderTasks;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmestationstasks.StationsProgrammeListTaskWrapper;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.NavigationPromotionsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.StationsForCollectionFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsListTaskCreator;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.ConvertedModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class CollectionServicesImpl implements CollectionServices {

	/**
	 * Shared by every task built here: it supplies feed contexts and the station-list task, and is
	 * handed to each ModelLoader.
	 */
	private final FeedManager feedManager;
	/**
	 * Used only by the programme-list pipeline; the collection, station and promotion tasks do not
	 * go through it.
	 */
	private final ProgrammeEntityCache programmeEntityCache;

	public CollectionServicesImpl(FeedManager feedManager, ProgrammeEntityCache programmeEntityCache) {
		this.feedManager = feedManager;
		this.programmeEntityCache = programmeEntityCache;
	}

	@Override
	public ServiceTask<Page<Programme>> createProgrammeListTask(CollectionId collectionId, int page, TaskQueue taskQueue) {
		
		CollectionProgrammesFeed collectionProgrammesFeed = new CollectionProgrammesFeed(feedManager.getFeedContext());
		
		// The request params carry both the collection id and the page number, so each page is a
		// separate loader.
		ModelLoader<Page<Programme>> programmeListTaskForCollections =
				new ModelLoader<Page<Programme>>(collectionProgrammesFeed, CollectionProgrammesFeed.createRequestParams(collectionId, page), feedManager);
		
		return wrapWithEntityCacheAndStationNames(taskQueue, programmeListTaskForCollections);
	}

	@Override
	public ServiceTask<Page<Programme>> createProgrammeListTask(BrandId brandId, int page, TaskQueue taskQueue) {
		
		AvailableProgrammesForTlecFeed availableProgrammesFeed = new AvailableProgrammesForTlecFeed(feedManager.getFeedContext());
		
		ModelLoader<Page<Programme>> programmeListForTlecTask = 
				new ModelLoader<Page<Programme>>(availableProgrammesFeed, AvailableProgrammesForTlecFeed.createRequestParams(new TlecId(brandId.stringValue()), page), feedManager);
		
		return wrapWithEntityCacheAndStationNames(taskQueue, programmeListForTlecTask);
	}
	
	/**
	 * Order matters here. The raw loader is first wrapped with the programme entity cache, and
	 * that data-access task is then adapted onto the caller's queue. Only the resulting
	 * ServiceTask is combined with a station-list task, so the page's programmes can be given
	 * station names.
	 */
	private ServiceTask<Page<Programme>> wrapWithEntityCacheAndStationNames(
			TaskQueue taskQueue, ModelLoader<Page<Programme>> programmeListTask) {
		
		// Fully qualified because this data-access TaskQueue is a different type from the
		// tasks.TaskQueue parameter this method receives.
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> programmeListCacheTask = 
				ModelLoaderTasks.wrapProgrammeListTask(programmeListTask, programmeEntityCache);
		
		ServiceTask<Page<Programme>> programmeListServiceTask = new ServiceTaskAdapter<Page<Programme>>(programmeListCacheTask, taskQueue);
		
		// A new station-list task is created on the same queue for every call, so each programme
		// list gets its own station lookup task.
		return StationsProgrammeListTaskWrapper.wrapProgrammeListWithStationNamesTask(programmeListServiceTask,
				StationsListTaskCreator.createStationsListTask(feedManager, taskQueue));
	}


	/**
	 * Public and static so the collection-list loader can be built from just a FeedManager,
	 * without a service instance; createCollectionTask uses it for single lookups.
	 */
	public static class CollectionListTaskCreator {
		public static uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Collection>> createCollectionListTask(FeedManager feedManager, CollectionId[] collectionIds) {
			FeedContext feedContext = feedManager.getFeedContext();
		
			NitroCollectionListFeed nitroCollectionsFeed = new NitroCollectionListFeed(feedContext);
			
			NitroCollectionListFeed.Params nitroCollectionsRequestParams = new NitroCollectionListFeed.Params();
			// Ids go into the Params object rather than the feed, so several ids can be passed
			// together in one loader.
			nitroCollectionsRequestParams.collectionIds = collectionIds;
			
			return new ModelLoader<List<Collection>>(nitroCollectionsFeed, nitroCollectionsRequestParams, feedManager);
		}
		
	}


	@Override
	public ServiceTask<Collection> createCollectionTask(CollectionId collectionId, TaskQueue taskQueue) {
	
		// Copied into a final local so the anonymous converter below can capture it for its error
		// message.
		final CollectionId finalCollectionId = collectionId;
		
		// A one-element array asks the list feed for this collection alone.
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<Collection>> collectionListTask = CollectionListTaskCreator.createCollectionListTask(feedManager, new CollectionId[]{collectionId});
		
		return new ServiceTaskAdapter<Collection>(new ConvertedModelLoaderTask<Collection, List<Collection>>(collectionListTask) {
			@Override
			protected Collection convert(List<Collection> modelsList) throws DetailedDataException {
				// An empty result means the id matched nothing, so the task fails with an
				// exception naming the id instead of returning null.
				if(modelsList.size() == 0) {
					throw new DetailedDataException("Couldn't find collection with id " + finalCollectionId);
				}
				
				// If the feed returns more than one collection for the single id, only the first
				// is used and the rest are dropped.
				return modelsList.get(0);
			}
		}, taskQueue);
	}


	@Override
	public ServiceTask<List<StationId>> createStationsForCollectionTask(CollectionId collectionId, TaskQueue taskQueue) {
		
		// Unlike the programme feeds, the collection id is given to the feed's constructor, so the
		// params passed to the loader stay at their defaults.
		StationsForCollectionFeed stationsForCollectionFeed = new StationsForCollectionFeed(feedManager.getFeedContext(), collectionId);
		
		ModelFeed.FeedParams feedParams = new ModelFeed.FeedParams();
		
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<StationId>> listStationForCollectionListTask = 
				new ModelLoader<List<StationId>>(stationsForCollectionFeed, feedParams, feedManager);
				
		return new ServiceTaskAdapter<List<StationId>>(listStationForCollectionListTask, taskQueue);
	}


	@Override
	public ServiceTask<List<NavigationPromotion>> createHighlightsCollectionsTask(GroupId groupId, TaskQueue taskQueue) {
		
		// Same pattern as the stations task: the group id is bound into the feed, and default
		// FeedParams are passed to the loader.
		NavigationPromotionsFeed collectionForGroupFeed = new NavigationPromotionsFeed(feedManager.getFeedContext(), groupId);
		
		ModelFeed.FeedParams feedParams = new ModelFeed.FeedParams();
		
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<List<NavigationPromotion>> collectionsForGroupListTask = 
				new ModelLoader<List<NavigationPromotion>>(collectionForGroupFeed, feedParams, feedManager);
		
		return new ServiceTaskAdapter<List<NavigationPromotion>>(collectionsForGroupListTask, taskQueue);
	}
}
