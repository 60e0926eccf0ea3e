/*
 * Loads the first page of the pan-station promotion feed, then fetches episode details for the
 * programmes those promotions point to, and gives the caller a list of v1 promotions that each
 * carry an audio episode. The constructor wires the feed task's callbacks, and enqueue or
 * enqueueAtFront records the queue and starts that task. When the promotion list arrives it is
 * kept, and an episode task goes to the front of the same queue. When that task returns, or at
 * once if there are no programme pids, the two results are merged. Set the listeners and validity
 * checker before enqueuing.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.util.NitroConversionUtils;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.util.Tasks;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.PromotionList;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.panstation.NitroPanStationPromotionFeed;

/**
 * retrieves a list of v1 iPR promotions AND episodes
 * 
 */
public class GetPromotionEpisodesTask implements ModelLoaderTask<List<Promotion>> {

    private final FeedManager mFeedManager; 
    /**
     * Receives the merged v1 list; if it is null when loading ends, no list is built at all.
     */
    private OnModelLoadedListener<List<Promotion>> mOnFinalModelLoadedListener;
    private OnErrorListener mOnErrorListener;
    /**
     * Queue recorded by enqueue or enqueueAtFront and reused for the follow-up episode task, so
     * that task can only start after one of them has been called.
     */
    private BackgroundTaskQueue mHandler; 
    private ValidityChecker mValidityChecker; 

    private ModelLoaderTask<PromotionList> mGetPromotionListTask;
    private PromotionList mPromotionList;
    /**
     * Stays null when the promotions hold no programme pids, so every promotion then fails to
     * match an episode.
     */
    private List<Episode> mEpisodeList;
    
    /**
     * Fetches v1 promotions pan station
     * 
     * @param feedManager - required for fetching additional data to populate Promotions#Episode
     */
    public GetPromotionEpisodesTask(FeedManager feedManager) {
        mFeedManager = feedManager;
        // The callbacks are attached here, before any enqueue, so the feed task can never finish
        // without a listener in place.
        setupPromotionTask();
    }

    private void setupPromotionTask() {
        mGetPromotionListTask = createPromotionListTask(); 
        mGetPromotionListTask.setOnModelLoadedListener(new OnModelLoadedListener<PromotionList>() {
            @Override
            public void onModelLoaded(PromotionList promotionList) {
                // Kept in a field because the merge runs later, inside the episode task's
                // callback, where this argument is out of scope.
                mPromotionList = promotionList; 
                loadAdditionalPromotionInfo(promotionList);
            }
        });

        mGetPromotionListTask.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(ModelProviderException modelProviderException) {
                // The caller's listener is read when the error happens, not when it is wired, so a
                // listener set after construction still gets feed errors.
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(modelProviderException);
                }
            }
        });
    }
    
    private GetFeedModelTaskBase<PromotionList> createPromotionListTask() {
        NitroPanStationPromotionFeed feed = mFeedManager.getModelFeed(NitroPanStationPromotionFeed.class);
        NitroPanStationPromotionFeed.Params params = new NitroPanStationPromotionFeed.Params();
        // Only the first page is requested; promotions on later pages never reach the result.
        params.page = 1;
        return new GetFeedModelTaskBase<PromotionList>(feed, params, mFeedManager);
    }

    private void loadAdditionalPromotionInfo(final PromotionList promotionList) {
        loadEpisodeDetailsForPromotions(promotionList);
    }
    
    private void loadEpisodeDetailsForPromotions(final PromotionList promotionList) {
        final String[] programmeIds = NitroConversionUtils.getAllProgrammePidsFromPromotionList(promotionList);

        // A null or empty pid array skips the network call and completes at once; with
        // mEpisodeList still null, the merge then yields an empty list.
        if (programmeIds != null && programmeIds.length > 0) {
            ModelLoaderTask<List<Episode>> programmeTask = Tasks.createEpisodesTask(mFeedManager, programmeIds);
            programmeTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {
                @Override
                public void onModelLoaded(List<Episode> episodeList) {
                    mEpisodeList = episodeList;
                    onAllTasksComplete();
                }
            });
            // Unlike the feed task, this task copies the error listener and checker as they are
            // now, so changing them later does not affect it.
            programmeTask.setOnErrorListener(mOnErrorListener);
            programmeTask.setValidityChecker(mValidityChecker);
            // Placed at the front so the follow-up runs ahead of other queued work, using the
            // queue stored by enqueue.
            programmeTask.enqueueAtFront(mHandler);
        
        } else {
            onAllTasksComplete();
        }
    }

    private void onAllTasksComplete() {
        if (mOnFinalModelLoadedListener != null) {
            mOnFinalModelLoadedListener.onModelLoaded(createListOfV1Promotions(mPromotionList, mEpisodeList));
        }
    }

    private ArrayList<Promotion> createListOfV1Promotions(PromotionList promotionList, List<Episode> retrievedEpisodeList) { 
        ArrayList<Promotion> promotions = new ArrayList<Promotion>();

        // A promotion is kept only when all three tests pass: it is a programme, a fetched episode
        // has its pid, and that episode is audio. For example, two programme promotions, one audio
        // and one video, give a one-item list.
        for (uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion v2Promotion : promotionList) {

            if (v2Promotion.isProgramme()) {
                Episode episode = getEpisodeForPid(retrievedEpisodeList, v2Promotion.getPromotionOfPid());
                
                if (episode != null && episode.isAudio()) {

                    Promotion v1Promotion = createSkeletonV1Promotion(v2Promotion);
                    v1Promotion.setEpisode(episode); 
                    promotions.add(v1Promotion);                        
                }
            }
        }
        return promotions;
    }
    
    private Promotion createSkeletonV1Promotion(final uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion promotion) {
        Promotion v1Promotion = new Promotion();
        v1Promotion.setTitle(promotion.getTitle());
        v1Promotion.setSynopsis(promotion.getShortSynopsis());
        v1Promotion.setUrl(promotion.getUrl());
        return v1Promotion;
    }
    
    private Episode getEpisodeForPid(List<Episode> episodeList, String pid) {
        if (episodeList != null) {
            for(Episode episode : episodeList) {
                // Calls equals on pid, so pid must be non-null; the first episode with a matching
                // id wins.
                if (pid.equals(episode.getId())) {
                    return episode;
                }
            }
        }
        return null;
    }
    
    @Override
    public void setOnModelLoadedListener(OnModelLoadedListener<List<Promotion>> listener) {
        mOnFinalModelLoadedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public void setValidityChecker(ValidityChecker validityChecker) {
        mValidityChecker = validityChecker;
    }

    @Override
    public void enqueueAtFront(BackgroundTaskQueue handler) {
        mHandler = handler; 
        // The checker is handed over here rather than in setValidityChecker, so it must be set
        // before enqueuing to reach the feed task.
        mGetPromotionListTask.setValidityChecker(mValidityChecker);
        mGetPromotionListTask.enqueueAtFront(handler);
    }

    @Override
    public void enqueue(BackgroundTaskQueue handler) {
        mHandler = handler; 
        mGetPromotionListTask.setValidityChecker(mValidityChecker);
        mGetPromotionListTask.enqueue(handler);
    }
}
