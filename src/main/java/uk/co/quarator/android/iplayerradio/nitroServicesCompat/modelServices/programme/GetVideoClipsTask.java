/*
 * Loads a page of a station's video clips as Episodes, then enriches them with version data. The
 * clips feed task is created when the task is enqueued, and its result is stored. If any clips are
 * video programmes, a versions request runs before the listener is told. Episodes with no matching
 * version are dropped from the list. Both inner tasks copy the error listener and validity checker
 * when they are created, so those must be set before enqueueing.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions.VideoVersionsLoader;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.TryTokenFactory;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersion;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersions;

public class GetVideoClipsTask implements ModelLoaderTask<List<Episode>> {

    private static final String TAG = GetVideoClipsTask.class.getSimpleName();
    private OnModelLoadedListener<List<Episode>> mOnModelLoadedListener;
    /**
     * Holds the list from the clips feed. It is changed in place when episodes lack a version, and
     * it is the list handed to the listener.
     */
    private List<Episode> mEpisodeList;
    private String mStationId;
    private int mPage;
    private FeedManager mFeedManager;
    private OnErrorListener mOnErrorListener;
    private ValidityChecker mValidityChecker;
    private BackgroundTaskQueue mHandler;

    public GetVideoClipsTask(String stationId, int page, FeedManager feedManager) {
        mStationId = stationId;
        mPage = page;
        mFeedManager = feedManager;
    }

    @Override
    public void enqueueAtFront(BackgroundTaskQueue handler) {
        mHandler = handler;
        // A new feed task is made on every enqueue call, so enqueueing twice starts two loads.
        ModelLoaderTask<?> videoClipsTask = createVideoClipsTasks();
        videoClipsTask.enqueueAtFront(mHandler);
    }

    @Override
    public void enqueue(BackgroundTaskQueue handler) {
        mHandler = handler;
        ModelLoaderTask<List<Episode>> videoClipsTask = createVideoClipsTasks();
        videoClipsTask.enqueue(mHandler);
    }

    private GetFeedModelTaskBase<List<Episode>> createVideoClipsTasks() {
        StationsVideoClipsFeedCompat.Params params = new StationsVideoClipsFeedCompat.Params();
        params.mStationId = mStationId;
        params.page = mPage;
        ModelFeed feed = mFeedManager.getModelFeed(StationsVideoClipsFeedCompat.class);
        GetFeedModelTaskBase<List<Episode>> task = new GetFeedModelTaskBase<List<Episode>>(feed, params, getTryTokenFactory());
        // Copies the current error listener and validity checker before the loaded listener is
        // attached.
        setOtherDelegates(task);
        task.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {
            @Override
            public void onModelLoaded(List<Episode> episodeList) {
                onVideoEpisodesLoaded(episodeList);
            }
        });
        return task;
    }

    private void onVideoEpisodesLoaded(List<Episode> episodeList) {
        mEpisodeList = episodeList;
        VideoVersionsLoader videoVersionsLoader = new VideoVersionsLoader(episodeList, mFeedManager);
        // When no clip needs version data, the list is reported at once.
        if (videoVersionsLoader.hasVideoProgrammes()) {
            requestVersions(videoVersionsLoader);
        } else {
            notifyModelLoaded();
        }
    }

    private void requestVersions(VideoVersionsLoader videoVersionsLoader) {
        ModelLoaderTask<NitroVersions> videoVersionsLoaderTask = videoVersionsLoader.getTask();
        videoVersionsLoaderTask.setOnModelLoadedListener(new OnModelLoadedListener<NitroVersions>() {
            @Override
            public void onModelLoaded(NitroVersions nitroVersions) {
                onVersionsLoaded(nitroVersions);
            }
        });
        setOtherDelegates(videoVersionsLoaderTask);
        // The versions request goes to the back of the stored queue, whichever enqueue method
        // started the task.
        videoVersionsLoaderTask.enqueue(mHandler);
    }

    private void setOtherDelegates(ModelLoaderTask<?> task) {
        task.setOnErrorListener(mOnErrorListener);
        task.setValidityChecker(mValidityChecker);
    }

    private void onVersionsLoaded(NitroVersions nitroVersions) {
        List<Episode> invalidEpisodes = new ArrayList<Episode>();
        for (Episode episode : mEpisodeList) {
            // Each episode is matched by its id. A match sets its play version id, guidance flag
            // and warning text.
            NitroVersion verison = NitroProgrammeUtils.getCorrectVersionForPid(episode.getId(), nitroVersions);
            if (verison != null) {
                EpisodeBuilder.populateEpisodeWithNitroVersion(verison, episode);
            } else {
                invalidEpisodes.add(episode);
            }
        }

        if (!invalidEpisodes.isEmpty()) {
            // removeAll relies on Episode equality, so three clips with one unmatched leave two. A
            // single log line covers all removals.
            mEpisodeList.removeAll(invalidEpisodes);
            Log.e(TAG, "removed unavailable video from video list, was expecting to be available but could not find a vpid");
        }

        notifyModelLoaded();
    }

    /**
     * With no listener set, the loaded list is dropped without notice.
     */
    private void notifyModelLoaded() {
        if (mOnModelLoadedListener != null) {
            mOnModelLoadedListener.onModelLoaded(mEpisodeList);
        }
    }

    private TryTokenFactory getTryTokenFactory() {
        return mFeedManager;
    }

    @Override
    public void setOnModelLoadedListener(OnModelLoadedListener<List<Episode>> listener) {
        mOnModelLoadedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        // Not passed to any task that already exists; it only affects tasks created afterwards.
        mOnErrorListener = onErrorListener;

    }

    @Override
    public void setValidityChecker(ValidityChecker validityChecker) {
        mValidityChecker = validityChecker;
    }


}
