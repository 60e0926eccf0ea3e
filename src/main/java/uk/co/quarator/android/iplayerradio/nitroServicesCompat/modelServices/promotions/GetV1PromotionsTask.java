/*
 * Loads a list of promotions from a supplied task, then adds episode details and image template
 * urls, and for video episodes a further lookup of versions, before giving the caller a list of v1
 * promotions. When the promotion list arrives, the episode and image requests are both queued at
 * the front of the same queue. The episode branch counts as done only after its optional versions
 * request. Each branch checks the other's flag before setting its own, so whichever finishes
 * second builds the final list. Video episodes without a usable version have their promotion left
 * out, while other promotions stay even without a matching episode or image.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.EpisodeBuilder;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.util.NitroConversionUtils;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.util.Tasks;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.model.images.ImageUrl;
import uk.co.quarator.android.iplayerradiov2.model.images.ImageUrlList;
import uk.co.quarator.android.iplayerradiov2.modelServices.images.ImageUrlListFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersion;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersions;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.PromotionList;

/**
 * retrieves a list of v1 iPR promotions. Adds in some additional details for the episodes.
 * 
 *
 */
public class GetV1PromotionsTask implements ModelLoaderTask<List<Promotion>> {
    private static final String TAG = GetV1PromotionsTask.class.getSimpleName(); 

    private final FeedManager mFeedManager; 
    /**
     * Promotion pids to drop from the result, filled while versions are applied to video episodes.
     */
    private List<String> mInvalidPromotionIds;
    private OnModelLoadedListener<List<Promotion>> mOnFinalModelLoadedListener;
    private OnErrorListener mOnErrorListener;
    private BackgroundTaskQueue mHandler; 
    private ValidityChecker mValidityChecker; 

    private ModelLoaderTask<PromotionList> mGetPromotionListTask;
    private PromotionList mPromotionList;
    /**
     * Set once the episode branch, including any versions lookup, has finished; the image branch
     * reads it to decide whether it is the last to complete.
     */
    private boolean mEpisodesLoaded = false;
    private List<Episode> mEpisodeList;
    /**
     * Counterpart flag for the image branch, read by the episode branch for the same purpose.
     */
    private boolean mImageUrlsLoaded = false;
    private ImageUrlList mImageUrlList; 
    private NitroVersions mVersions; 
    
    /**
     * Fetches v1 promotions
     * 
     * @param feedManager - required for fetching additional data to populate Promotions
     * @param getPromotionListTask - task that will be used for getting the list of Promotions
     */
    public GetV1PromotionsTask(FeedManager feedManager, ModelLoaderTask<PromotionList> getPromotionListTask) {
        mFeedManager = feedManager; 
        mGetPromotionListTask = getPromotionListTask;
        // Created up front so isValidPromotion can query it even when no promotion has been marked
        // invalid.
        mInvalidPromotionIds = new ArrayList<String>();
        setupPromotionTask();
    }

    private void setupPromotionTask() {
        mGetPromotionListTask.setOnModelLoadedListener(new OnModelLoadedListener<PromotionList>() {
            @Override
            public void onModelLoaded(PromotionList promotionList) {
                mPromotionList = promotionList; 
                loadAdditionalPromotionInfo(promotionList);
            }
        });

        mGetPromotionListTask.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(ModelProviderException modelProviderException) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(modelProviderException);
                }
            }
        });
    }

    private void loadAdditionalPromotionInfo(final PromotionList promotionList) {
        loadEpisodeDetailsForPromotions(promotionList);
        // Both requests are started back to back and run independently; neither waits for the
        // other.
        loadImageUrlDetailsForPromotions(promotionList);
    }

    private void setOtherListenersAndEnqueue(ModelLoaderTask<?> task) {
        task.setOnErrorListener(mOnErrorListener);
        task.setValidityChecker(mValidityChecker);
        // Every follow-up request shares the caller's error listener and checker and goes to the
        // front of the queue stored by enqueue.
        task.enqueueAtFront(mHandler);
    }
    
    private void loadEpisodeDetailsForPromotions(final PromotionList promotionList) {
        final String[] programmeIds = NitroConversionUtils.getAllProgrammePidsFromPromotionList(promotionList);

        if (programmeIds != null && programmeIds.length > 0) {
            ModelLoaderTask<List<Episode>> programmeTask = Tasks.createEpisodesTask(mFeedManager, programmeIds);
            programmeTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {
                @Override
                public void onModelLoaded(List<Episode> episodeList) {
                    mEpisodeList = episodeList;
                    onEpisodeTaskComplete();
                }
            });
            setOtherListenersAndEnqueue(programmeTask);
        
        } else {
            // No programme pids means no episodes, so the flow goes straight on through the
            // versions step with a null list.
            onEpisodeTaskComplete();
        }
    }

    private void loadImageUrlDetailsForPromotions(final PromotionList promotionList) {
        final String[] imagePids = getAllImagePidsFromPromotionList(promotionList);
        
        if (imagePids != null && imagePids.length > 0) {
            ModelLoaderTask<ImageUrlList> getImageUrlListTask = getImageUrlListModelLoaderTask(imagePids);
            getImageUrlListTask.setOnModelLoadedListener(new OnModelLoadedListener<ImageUrlList>() {
                @Override
                public void onModelLoaded(ImageUrlList imageUrlList) {
                    mImageUrlList = imageUrlList; 
                    onImageUrlTaskComplete();
                }
            });
            setOtherListenersAndEnqueue(getImageUrlListTask);
        
        } else {
            onImageUrlTaskComplete();
        }
    }
    
    private String[] getAllImagePidsFromPromotionList(PromotionList promotions) {
        return NitroConversionUtils.getAllImagePidsFromPromotionList(promotions);
    }

    private ModelLoaderTask<ImageUrlList> getImageUrlListModelLoaderTask(String[] imagePids) {
        ImageUrlListFeed feed = mFeedManager.getModelFeed(ImageUrlListFeed.class);
        ImageUrlListFeed.Params params = new ImageUrlListFeed.Params();
        // All image pids go into one request, so a single ImageUrlList covers every promotion.
        params.pids = imagePids;
        return new GetFeedModelTaskBase<ImageUrlList>(feed, params, mFeedManager);
    }
    
    private void onEpisodeTaskComplete() {
        // now fetch version details for video episodes
        if (mEpisodeList != null && mEpisodeList.size() > 0) {
            final VideoVersionsLoader videoVersionsLoader = new VideoVersionsLoader(mEpisodeList, mFeedManager);
            
            // The versions request is made only when at least one fetched episode is video;
            // otherwise the step completes with null.
            if (videoVersionsLoader.hasVideoProgrammes()) {
                ModelLoaderTask<NitroVersions> videoVersionsTask = videoVersionsLoader.getTask();
                videoVersionsTask.setOnModelLoadedListener(new OnModelLoadedListener<NitroVersions>() {
                    @Override
                    public void onModelLoaded(NitroVersions versions) {
                        onVersionsTaskComplete(versions);
                        }
                    });
                setOtherListenersAndEnqueue(videoVersionsTask);
            
            } else {
                onVersionsTaskComplete(null);
            }
            
        } else {
            // Null versions skip all version handling, and the branch is just marked finished.
            onVersionsTaskComplete(null);
        }
    }
    
    
    private void onVersionsTaskComplete(NitroVersions versions) {
        if (versions != null) {
            // Save for later
            mVersions = versions; 
            
            // mEpisodeList is non-null here because versions are only fetched on the path where
            // episodes were loaded.
            for (Episode episode : mEpisodeList) {
                if (episode.isVideo()) {
                    // The chosen version is copied into the episode; a null result means the video
                    // episode cannot be played from this list.
                    NitroVersion bestVersion = NitroProgrammeUtils.getCorrectVersionForPid(episode.getId(), versions);
                    if (bestVersion != null) {
                        EpisodeBuilder.populateEpisodeWithNitroVersion(bestVersion, episode);

                    } else {
                        // no usable version, so the promotion for this episode is left out of the list
                        invalidatePromotionForEpisode(episode);
                        Log.e(TAG, "removed unavailable video from video list, was expecting to be available but could not find a vpid");
                    }
                }
            }
        }
        
        // The other flag is checked before this one is set. Example: with no programme or image
        // pids, this branch finds mImageUrlsLoaded false and only sets mEpisodesLoaded, and then
        // the image branch sees it true and builds the list once.
        if (mImageUrlsLoaded) {
            onAllTasksComplete();
        }
        mEpisodesLoaded = true; 
    }

    private void invalidatePromotionForEpisode(Episode episode) {
        String episodeId = episode.getId(); 
        // The promotion is found through the id of the episode it points to, and its own promotion
        // pid is what gets recorded.
        uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion invalidPromotion = mPromotionList.getPromotionByPromotionOfId(episodeId);
        if (invalidPromotion != null) {
            mInvalidPromotionIds.add(invalidPromotion.getPromotionPid());
        }
    }

    private void onImageUrlTaskComplete() {
        // Mirrors onVersionsTaskComplete: complete only if the episode branch has already
        // finished, then mark this branch done.
        if (mEpisodesLoaded) {
            onAllTasksComplete();
        }
        mImageUrlsLoaded = true; 
    }
    
    private void onAllTasksComplete() {
        if (mOnFinalModelLoadedListener != null) {
            // The list is built only when a listener is set, and is rebuilt from the fields on
            // every call.
            ArrayList<Promotion> promotions = createListOfV1Promotions();
            (mOnFinalModelLoadedListener).onModelLoaded(promotions);
        }
    }

    private ArrayList<Promotion> createListOfV1Promotions() {
        ArrayList<Promotion> v1PromotionList = new ArrayList<Promotion>();
        
        for (uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion v2Promotion : mPromotionList) {
            // ignore any that are invalid
            if (isValidPromotion(v2Promotion)) {
                Promotion v1Promotion = createSkeletonV1Promotion(v2Promotion);
                String pid = v2Promotion.getPromotionOfPid();
                // The episode may be null when no fetched episode matches; the promotion is still
                // added.
                Episode episode = getEpisodeForPid(mEpisodeList, pid);
                v1Promotion.setEpisode(episode);
                // Stores the template url, not a final image address, matched by the pid the
                // promotion points to.
                v1Promotion.setImageUrl(getImageUrlForPid(mImageUrlList, pid)); // Will hold the template url
                v1PromotionList.add(v1Promotion);
            }
        }
        return v1PromotionList;
    }

    private boolean isValidPromotion(final uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion v2Promotion) {
        // Null entries and pids recorded by invalidatePromotionForEpisode are both excluded.
        return v2Promotion != null && !mInvalidPromotionIds.contains(v2Promotion.getPromotionPid());
    }
    
    private boolean hasVersions() {
        return mVersions != null;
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
                // Calls equals on pid, so pid must be non-null.
                if (pid.equals(episode.getId())) {
                    return episode;
                }
            }
        }
        return null;
    }
    
    private String getImageUrlForPid(ImageUrlList imageUrlList, String pid) {
        if (imageUrlList != null) {
            for(ImageUrl imageUrl : imageUrlList) {
                if (pid.equals(imageUrl.getPid())) {
                    return imageUrl.getTemplateUrl();
                }
            }
        }
        // Falls back to an empty string rather than null when the list is missing or has no entry
        // for the pid.
        return "";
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
        // The checker reaches the list task only here, so call setValidityChecker before
        // enqueuing.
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
