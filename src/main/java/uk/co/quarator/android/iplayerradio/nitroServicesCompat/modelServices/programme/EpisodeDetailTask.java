/*
 * Loads one episode by pid as a chain of three feed requests, each started from the previous one's
 * success callback: versions, then the programme, then the first broadcast. A shared
 * EpisodeBuilder collects each result. The Episode is built and handed to the loaded listener only
 * after the broadcast step succeeds or reports not found. The versions step also sets the
 * availability flag that goes into the programme request. The queue given to enqueue or
 * enqueueAtFront is stored and reused for the later steps, so one of those calls must start the
 * chain.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.NitroFirstBroadcastFeedCompat;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.TryTokenFactory;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersion;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroVersions;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroProgrammeFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroVersionsFeed;

public class EpisodeDetailTask implements ModelLoaderTask<Episode> {

    private static final String TAG = EpisodeDetailTask.class.getSimpleName();
    private BackgroundTaskQueue mHandler;

    private String mPid;
    private final FeedManager mFeedManager;
    private OnErrorListener mOnErrorListener;
    private OnModelLoadedListener<Episode> mOnModelLoadedListener;
    private ValidityChecker mValidityChecker;

    /**
     * Shared by all three steps and never reset, so each task instance serves one load.
     */
    EpisodeBuilder mEpisodeBuilder;
    ModelLoaderTask<NitroVersions> mInitialTask;

    /**
     * Set to true only when a version matching the pid is found, and then passed into the
     * programme request parameters.
     */
    private boolean mIsAvailable;

    public EpisodeDetailTask(String pid, FeedManager feedManager) {
        mPid = pid;
        mFeedManager = feedManager;
        mEpisodeBuilder = new EpisodeBuilder();
        // The versions task is created in the constructor, so the error listener it receives here
        // is still null. setOnErrorListener forwards the real listener later.
        setupIntialTask();
    }

    private void setupIntialTask() {
        mInitialTask = createVersionsTask();
        mInitialTask.setOnModelLoadedListener(new OnModelLoadedListener<NitroVersions>() {

            @Override
            public void onModelLoaded(NitroVersions nitroVersions) {
                onNitroVersionsLoaded(nitroVersions);
            }
        });
        mInitialTask.setOnErrorListener(mOnErrorListener);
    }

    private ModelLoaderTask<NitroVersions> createVersionsTask() {
        ModelFeed.Params params = NitroVersionsFeed.createRequestParams(mPid);
        ModelFeed nitroVersionsFeed = mFeedManager.getModelFeed(NitroVersionsFeed.class);
        return new GetFeedModelTaskBase<NitroVersions>(nitroVersionsFeed, params, getTryTokenFactory());
    }

    private void onNitroVersionsLoaded(NitroVersions nitroVersions) {
        // When there are no versions, or none matches the pid, no version is stored and the flag
        // stays false. The programme is still loaded.
        if (nitroVersions.hasItems()) {
            NitroVersion version = NitroProgrammeUtils.getCorrectVersionForPid(mPid, nitroVersions);
            if (version != null) {
                mEpisodeBuilder.setNitroVersion(version);
                mIsAvailable = true;
            }
        }
        loadProgramme();
    }

    private void loadProgramme() {
        ModelLoaderTask<NitroProgramme> programmeTask = createProgrammeTask();
        programmeTask.setOnModelLoadedListener(new OnModelLoadedListener<NitroProgramme>() {
            @Override
            public void onModelLoaded(NitroProgramme nitroProgramme) {
                onNitroProgrammeLoaded(nitroProgramme);
            }
        });
        programmeTask.setOnErrorListener(mOnErrorListener);
        programmeTask.setValidityChecker(mValidityChecker);
        // Follow-up steps always go to the front of the stored queue, even when the whole task was
        // started with enqueue, so the chain runs ahead of other waiting work.
        programmeTask.enqueueAtFront(mHandler);
    }

    private ModelLoaderTask<NitroProgramme> createProgrammeTask() {
        ModelFeed.Params params = NitroProgrammeFeed.createRequestParams(mPid, mIsAvailable);
        ModelFeed nitroVersionsFeed = mFeedManager.getModelFeed(NitroProgrammeFeed.class);
        return new GetFeedModelTaskBase<NitroProgramme>(nitroVersionsFeed, params, getTryTokenFactory());
    }

    private void onNitroProgrammeLoaded(NitroProgramme nitroProgramme) {
        mEpisodeBuilder.setNitroProgramme(nitroProgramme);
        loadFirstBroadcast();
    }

    private void loadFirstBroadcast() {
        ModelLoaderTask<Broadcast> firstBroadcastTask = createFirstBroadcastTask(mPid);
        firstBroadcastTask.setOnModelLoadedListener(new OnModelLoadedListener<Broadcast>() {
            @Override
            public void onModelLoaded(Broadcast firstBroadcast) {
                onFirstBroadcastLoaded(firstBroadcast);
            }
        });

        // This step has its own error handler so that a missing broadcast is not treated as a
        // failure.
        firstBroadcastTask.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(ModelProviderException error) {
                onFirstBroadcastLoadFailed(error);
            }
        });
        firstBroadcastTask.setValidityChecker(mValidityChecker);
        firstBroadcastTask.enqueueAtFront(mHandler);
    }

    private ModelLoaderTask<Broadcast> createFirstBroadcastTask(String pid) {
        NitroFirstBroadcastFeedCompat.Params params = new NitroFirstBroadcastFeedCompat.Params();
        params.programmeId = pid;
        ModelFeed feed = mFeedManager.getModelFeed(NitroFirstBroadcastFeedCompat.class);
        return new GetFeedModelTaskBase<Broadcast>(feed, params, getTryTokenFactory());
    }

    private void onFirstBroadcastLoaded(Broadcast firstBroadcast) {
        mEpisodeBuilder.setFirstBroadcast(firstBroadcast);
        notifyEpisodeLoaded();
    }

    private void onFirstBroadcastLoadFailed(ModelProviderException error) {
        // NotFoundException means the episode has no broadcast, so the episode is built without an
        // original broadcast date. Any other error goes to the error listener.
        if (error instanceof NotFoundException) { // no broadcasts for this episode.
            notifyEpisodeLoaded();
        } else {
            notifyErrorListener(error);
        }
    }

    private void notifyErrorListener(ModelProviderException error) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(error);
        }
    }

    /**
     * The episode is built only when a listener is set; with no listener nothing is built or
     * reported.
     */
    private void notifyEpisodeLoaded() {
        if (mOnModelLoadedListener != null) {
            Episode episode = mEpisodeBuilder.build();
            mOnModelLoadedListener.onModelLoaded(episode);
        }
    }

    @Override
    public void enqueueAtFront(BackgroundTaskQueue handler) {
        mHandler = handler;
        mInitialTask.enqueueAtFront(handler);
    }

    @Override
    public void enqueue(BackgroundTaskQueue handler) {
        mHandler = handler;
        mInitialTask.enqueue(handler);
    }

    @Override
    public void setOnModelLoadedListener(OnModelLoadedListener<Episode> listener) {
        mOnModelLoadedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
        // Forwarded at once because the versions task already exists. Later steps read the field
        // when they are created.
        mInitialTask.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setValidityChecker(ValidityChecker validityChecker) {
        // Read only when the programme and broadcast tasks are created.
        mValidityChecker = validityChecker;
    }

    private TryTokenFactory getTryTokenFactory() {
        // The FeedManager itself serves as the TryTokenFactory for every feed task.
        return mFeedManager;
    }
}
