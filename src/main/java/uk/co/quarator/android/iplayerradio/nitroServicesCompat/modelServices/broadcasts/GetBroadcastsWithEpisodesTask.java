/*
 * Loads a list of broadcasts, then the episodes they refer to, and delivers the broadcasts with
 * matching episodes attached. A provider supplies the broadcasts task once at construction and an
 * episodes task per load; the second task runs only after the first succeeds and only when some
 * broadcast has a non-empty episode id. Listeners, validity checker and queue are held in fields
 * and read when the inner tasks are enqueued or complete, so they must be set before enqueueing.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class GetBroadcastsWithEpisodesTask implements ModelLoaderTask<List<Broadcast>> {
    private static final String TAG = GetBroadcastsWithEpisodesTask.class.getSimpleName();

    /**
     * Lets the caller supply both inner tasks; createBroadcastsTask is called once, in the
     * constructor, while createEpisodesTask is called on each successful broadcast load that
     * yields ids.
     */
    public interface BroadcastsWithEpisodesTaskProvider {
        public ModelLoaderTask<List<Broadcast>> createBroadcastsTask();

        public ModelLoaderTask<List<Episode>> createEpisodesTask(String[] episodePids);
    }

    BroadcastsWithEpisodesTaskProvider mBroadsWithEpisodesTaskProvider;
    ModelLoaderTask<List<Broadcast>> mBroadcastsTask;
    /**
     * The queue given to enqueue or enqueueAtFront; the episodes task is later put on this same
     * queue with enqueueAtFront, whichever method was used here.
     */
    private BackgroundTaskQueue mHandler;
    public OnModelLoadedListener<List<Broadcast>> mOnModelLoadedListener;
    public OnErrorListener mOnErrorListener;
    public ValidityChecker mValidityChecker;

    public GetBroadcastsWithEpisodesTask(BroadcastsWithEpisodesTaskProvider moreEpisodesTaskProvider) {
        mBroadsWithEpisodesTaskProvider = moreEpisodesTaskProvider;
        setupMoreEpisodesTask();
    }

    /**
     * The error listener is looked up when the error occurs, so a listener set after construction
     * still receives broadcast errors; if none is set the error goes nowhere.
     */
    private void setupMoreEpisodesTask() {
        mBroadcastsTask = mBroadsWithEpisodesTaskProvider.createBroadcastsTask();
        mBroadcastsTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Broadcast>>() {
            @Override
            public void onModelLoaded(List<Broadcast> broadcastsList) {
                onBroadcastsLoaded(broadcastsList);
            }
        });

        mBroadcastsTask.setOnErrorListener(new OnErrorListener() {

            @Override
            public void onError(ModelProviderException exception) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(exception);
                }
            }
        });
    }

    /**
     * With no usable ids the broadcasts are delivered at once, without an episodes request.
     */
    private void onBroadcastsLoaded(final List<Broadcast> broadcasts) {
        final String[] pids = getPidsFromBroadcasts(broadcasts);
        if (pids.length > 0) {
            loadEpisodesForPids(broadcasts, pids);
        }
        else {
            // No episodes to load, so deliver the broadcasts as they are
            onBroadcastsAndEpisodesLoaded(broadcasts, null);
        }
    }

    /**
     * Drops duplicates and null or empty ids: ids "x", "x", null and "" give a one-element array.
     * The set does not keep broadcast order.
     */
    private String[] getPidsFromBroadcasts(List<Broadcast> broadcasts) {
        Set<String> programmeIdsSet = new HashSet<String>();
        for (Broadcast broadcast : broadcasts) {
            String pid = broadcast.getEpisodeId();
            if (pid != null && pid.length() > 0) {
                programmeIdsSet.add(pid);
            }
        }

        return programmeIdsSet.toArray(new String[programmeIdsSet.size()]);
    }

    /**
     * The error listener and validity checker are read now, at broadcast-load time, not when this
     * object was configured; an episodes error goes straight to that listener.
     */
    private void loadEpisodesForPids(List<Broadcast> broadcasts, String[] pids) {
        ModelLoaderTask<List<Episode>> availabilitiesTask = mBroadsWithEpisodesTaskProvider
                .createEpisodesTask(pids);
        final List<Broadcast> finalBroadcastsList = broadcasts;

        availabilitiesTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {

            @Override
            public void onModelLoaded(List<Episode> episodes) {
                onBroadcastsAndEpisodesLoaded(finalBroadcastsList, episodes);
            }

        });

        availabilitiesTask.setOnErrorListener(mOnErrorListener);
        availabilitiesTask.setValidityChecker(mValidityChecker);
        availabilitiesTask.enqueueAtFront(mHandler);
    }

    /**
     * Null episodes means none were requested; otherwise each broadcast takes the first episode
     * whose id equals its episode id, and broadcasts without a match are left as they were. The
     * same list object, changed in place, is passed on.
     */
    private void onBroadcastsAndEpisodesLoaded(List<Broadcast> broadcasts, List<Episode> episodes) {
        if (episodes != null) {
            populateBroadcastsEpisodes(broadcasts, episodes);
        }

        if (mOnModelLoadedListener != null) {
            mOnModelLoadedListener.onModelLoaded(broadcasts);
        }
    }

    private void populateBroadcastsEpisodes(List<Broadcast> broadcasts, List<Episode> episodes) {
        for (Broadcast broadcast : broadcasts) {
            NitroBroadcastUtilsCompat.populateEpisodeForBroadcast(broadcast, episodes);
        }
    }

    @Override
    public void setOnModelLoadedListener(OnModelLoadedListener<List<Broadcast>> listener) {
        mOnModelLoadedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public void setValidityChecker(ValidityChecker validityChecker) {
        mValidityChecker = validityChecker;
    }

    /**
     * Copies the validity checker onto the broadcasts task at this moment, so setValidityChecker
     * must be called first; a later change does not reach the broadcasts task.
     */
    @Override
    public void enqueueAtFront(BackgroundTaskQueue handler) {
        mHandler = handler;

        mBroadcastsTask.setValidityChecker(mValidityChecker);

        mBroadcastsTask.enqueueAtFront(handler);
    }

    @Override
    public void enqueue(BackgroundTaskQueue handler) {
        mHandler = handler;

        mBroadcastsTask.setValidityChecker(mValidityChecker);

        mBroadcastsTask.enqueue(handler);
    }

}
