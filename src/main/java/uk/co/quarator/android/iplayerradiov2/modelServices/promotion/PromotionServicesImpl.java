/*
 * Builds promotion task queues on top of a `FeedManager`. Each featured method wraps a bare
 * promotion-page loader in a `GetPromotionWithDetailTask`. It passes an anonymous provider whose
 * callbacks create, on demand, loaders for a promotion page, the promoted programmes, the stations
 * list, collections and image URLs. The station and pan-station variants differ only in the
 * promotion feed used by `createPromotionTask`. Programme loaders are wrapped with the shared
 * `ProgrammeEntityCache`. The image task adapts a `ModelLoader` into a `ServiceTask` tied to a
 * parent queue.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.images.ImageUrlList;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.images.ImageUrlListFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ServiceTaskAdapter;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroImageFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroImageFeedParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.PromotionsProgrammeListFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmecachetasks.ModelLoaderTasks;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.panstation.NitroPanStationPromotionFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.station.NitroStationPromotionsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;

public final class PromotionServicesImpl implements PromotionServices {

    /**
     * Supplies feed contexts and registered feeds, and is handed to every `ModelLoader` built
     * here, including those made inside the anonymous providers.
     */
    FeedManager feedManager;
    private ProgrammeEntityCache programmeEntityCache;

    public PromotionServicesImpl(FeedManager feedManager, ProgrammeEntityCache programmeEntityCache) {
        this.feedManager = feedManager;
        this.programmeEntityCache = programmeEntityCache;
    }

    /**
     * Puts the page number into the params unchanged. Which page to ask for is decided by
     * `GetPromotionWithDetailTask` through `createPromotionTask`.
     */
    private TaskQueue<Page<Promotion>> createFeaturedPanStationTaskWithoutDetails(final int lastLoadedPage) {
        FeedContext feedContext = feedManager.getFeedContext();
        NitroPanStationPromotionFeed feed = new NitroPanStationPromotionFeed(feedContext);
        NitroPanStationPromotionFeed.Params params = new NitroPanStationPromotionFeed.Params();
        params.page = lastLoadedPage;
        return new ModelLoader<Page<Promotion>>(feed, params, feedManager);
    }

    @Override
    public TaskQueue<Page<Promotion>> createFeaturedPanStationTask(final int lastLoadedPage) {
        // The detail task starts from `lastLoadedPage` and calls back into this provider for each
        // page, and for the extra data it needs to fill in the promotions.
        return new GetPromotionWithDetailTask(lastLoadedPage, new GetPromotionWithDetailTask.PromotionListTaskAndFeedProvider() {
            @Override
            public TaskQueue<Page<Promotion>> createPromotionTask(int pageToLoad) {
                return createFeaturedPanStationTaskWithoutDetails(pageToLoad);
            }

            @Override
            public TaskQueue<Page<Programme>> createProgrammeTask(ProgrammeId[] ids) {
                return PromotionServicesImpl.this.createProgrammeTask(ids);
            }

            @Override
            public TaskQueue<StationsList> createStationsTask() {
                // Returns a deferred loader with default params. `getStationsList` below fetches
                // the same feed at once instead.
                StationsFeed feed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
                return new ModelLoader<StationsList>(feed, new ModelFeed.FeedParams(), feedManager);
            }

            @Override
            public StationsList getStationsList() throws BaseDataException {
                StationsFeed feed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
                ModelFeed.FeedParams feedParams = new ModelFeed.FeedParams();
                feedParams.storageHint = 1;
                FeedRequest request = feed.prepareRequest(feedParams);
                return feed.getModel(request);
            }

            @Override
            public TaskQueue<List<Collection>> createCollectionListTask(CollectionId[] collectionIds, uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue parentTask) {
                return PromotionServicesImpl.this.createCollectionListTask(collectionIds, parentTask);
            }

            @Override
            public TaskQueue<ImageUrlList> createImageUrlListTask(ProgrammeId[] episodePids) {
                return PromotionServicesImpl.this.createImageUrlListTask(episodePids);
            }
        });
    }

    @Override
    public TaskQueue<Page<Promotion>> createFeaturedStationTask(final String stationId, final int lastLoadedPage) {
        // Same wiring as the pan-station task, except that the captured `stationId` selects the
        // station promotions feed for every page requested.
        return new GetPromotionWithDetailTask(lastLoadedPage, new GetPromotionWithDetailTask.PromotionListTaskAndFeedProvider() {
            @Override
            public TaskQueue<Page<Promotion>> createPromotionTask(int pageToLoadNext) {
                return createFeaturedStationTaskWithoutDetails(stationId, pageToLoadNext);
            }

            @Override
            public TaskQueue<Page<Programme>> createProgrammeTask(ProgrammeId[] idsToRequest) {
                return PromotionServicesImpl.this.createProgrammeTask(idsToRequest);
            }

            @Override
            public TaskQueue<StationsList> createStationsTask() {
                StationsFeed feed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
                return new ModelLoader<StationsList>(feed, new ModelFeed.FeedParams(), feedManager);
            }

            @Override
            public StationsList getStationsList() throws BaseDataException {
                StationsFeed feed = (StationsFeed) feedManager.getFeed(StationsFeed.class);
                ModelFeed.FeedParams feedParams = new ModelFeed.FeedParams();
                feedParams.storageHint = 1;
                FeedRequest request = feed.prepareRequest(feedParams);
                return feed.getModel(request);
            }

            @Override
            public TaskQueue<List<Collection>> createCollectionListTask(CollectionId[] collectionIds, uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue parentTask) {
                return PromotionServicesImpl.this.createCollectionListTask(collectionIds, parentTask);
            }

            @Override
            public TaskQueue<ImageUrlList> createImageUrlListTask(ProgrammeId[] pids) {
                return PromotionServicesImpl.this.createImageUrlListTask(pids);
            }

        });
    }


    /**
     * `parentTask` is accepted so that both providers can call through with the same signature.
     */
    private TaskQueue<List<Collection>> createCollectionListTask(CollectionId[] collectionIds,
                                                                 uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue parentTask) {
        // Encapsulate the collection list task creation
        CollectionServicesImpl.CollectionListTaskCreator collectionListTaskCreator = new CollectionServicesImpl.CollectionListTaskCreator();
        return collectionListTaskCreator.createCollectionListTask(feedManager, collectionIds);
    }

    /**
     * All pids go into a single request, so one loader fetches image URLs for the whole batch.
     */
    private TaskQueue<ImageUrlList> createImageUrlListTask(ProgrammeId[] pids){
        FeedContext feedContext = feedManager.getFeedContext();
        ImageUrlListFeed feed = new ImageUrlListFeed(feedContext);
        ImageUrlListFeed.Params params = new ImageUrlListFeed.Params();
        params.pids = pids;
        return new ModelLoader<>(feed, params, feedManager);
    }

    /**
     * Both the page number and the station id go into the feed params. A new feed object is
     * created on each call from the current feed context.
     */
    private TaskQueue<Page<Promotion>> createFeaturedStationTaskWithoutDetails(final String stationId, int lastLoadedPage) {
        FeedContext feedContext = feedManager.getFeedContext();
        NitroStationPromotionsFeed feed = new NitroStationPromotionsFeed(feedContext);
        NitroStationPromotionsFeed.Params params = new NitroStationPromotionsFeed.Params();
        params.page = lastLoadedPage;
        params.stationId = stationId;
        return new ModelLoader<Page<Promotion>>(feed, params, feedManager);
    }

    /**
     * Loads the programmes for the given ids as one page. The raw loader is then wrapped by
     * `ModelLoaderTasks.wrapProgrammeListTask` together with `programmeEntityCache`, and the
     * wrapped task is what the providers return.
     */
    public TaskQueue<Page<Programme>> createProgrammeTask(ProgrammeId[] ids) {
        FeedContext feedContext = feedManager.getFeedContext();
        PromotionsProgrammeListFeed feed = new PromotionsProgrammeListFeed(feedContext);
        ModelFeed.FeedParams feedParams = PromotionsProgrammeListFeed.createParams(ids);
        TaskQueue<Page<Programme>> loaderTask = new ModelLoader<Page<Programme>>(feed, feedParams, feedManager);

        return ModelLoaderTasks.wrapProgrammeListTask(loaderTask, programmeEntityCache);
    }

    @Override
    public ServiceTask<BitmapHolder> createPromotionImageFromUrlTask(String templateImageUrl, uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue parent) {
        // Unlike the promotion feeds, which are constructed here, the image feed is looked up from
        // the feed manager.
        ModelFeed imageFeed = feedManager.getFeed(NitroImageFeed.class);

        NitroImageFeedParams params = new NitroImageFeedParams();
        params.templateImageUrl = templateImageUrl;

        ModelLoader modelLoader = new ModelLoader<BitmapHolder>(imageFeed, params, feedManager);
        // The adapter ties the loader to `parent`, so the image load runs as part of that caller's
        // task queue.
        return new ServiceTaskAdapter<BitmapHolder>(modelLoader, parent);
    }

}
