/*
 * Builds the promotion loaders named by the contract from one shared FeedManager. The pan-station
 * loader creates its own feed task. The what's-new and station loaders each create a feed task for
 * their own feed and wrap it in GetV1PromotionsTask, which adds episodes, images and video
 * versions. Each call returns a new, unstarted loader; the caller sets listeners and enqueues it.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.NitroWhatsNewPromotionFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.PromotionList;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.station.NitroStationPromotionsFeed;

public class PromotionServicesCompatImpl implements PromotionServicesCompat {

    private FeedManager mFeedManager; 

    public PromotionServicesCompatImpl(FeedManager feedManager) {
        mFeedManager = feedManager;
    }
    
    @Override
    public ModelLoaderTask<List<Promotion>> createFeaturedPanStationTask() {
        // This path only yields promotions with audio episodes, while the other two keep
        // promotions without a matching episode.
        return new GetPromotionEpisodesTask(mFeedManager);
    }

    @Override
    public ModelLoaderTask<List<Promotion>> createWhatsNewTask() {
        // This helper reads the what's-new feed with default params.
        ModelLoaderTask<PromotionList> task = getWhatsNewPromoTask();
        return new GetV1PromotionsTask(mFeedManager, task);
    }

    @Override
    public ModelLoaderTask<List<Promotion>> createFeaturedForStationTask(String stationId) {
        ModelLoaderTask<PromotionList> task = getFeaturedForStationPromoTask(stationId);
        return new GetV1PromotionsTask(mFeedManager, task);
    }


    /**
     * The feed is NitroWhatsNewPromotionFeed.
     */
    private ModelLoaderTask<PromotionList> getWhatsNewPromoTask() {
        NitroWhatsNewPromotionFeed feed = mFeedManager.getModelFeed(NitroWhatsNewPromotionFeed.class);
        ModelFeed.Params params = new ModelFeed.Params();
        return new GetFeedModelTaskBase<PromotionList>(feed, params, mFeedManager);
    }

    private ModelLoaderTask<PromotionList> getFeaturedForStationPromoTask(String stationId) {
        NitroStationPromotionsFeed feed = mFeedManager.getModelFeed(NitroStationPromotionsFeed.class);
        NitroStationPromotionsFeed.Params params = new NitroStationPromotionsFeed.Params();
        // Only the first page of the station's promotions is requested.
        params.page = 1;
        params.stationId = stationId;
        return new GetFeedModelTaskBase<PromotionList>(feed, params, mFeedManager);
    }
    
}
