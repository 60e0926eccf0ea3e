/*
 * Keeps listeners informed of the programme now playing on a station by loading now/next data
 * again and again through a background task queue. startNowNextUpdating sets the station and posts
 * an immediate load. Each successful load notifies listeners when the current episode changes and
 * schedules the next load for just after the next programme is due to start; a failed load retries
 * after fifteen minutes. stopNowNextUpdating clears the station and cancels any pending load. The
 * station id, active flag and last episode id are shared between these calls and the load
 * callbacks.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import uk.co.quarator.android.iplayerradio.model.nownext.NowNext;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompat;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class NowNextUpdater {

    private static final String TAG = NowNextUpdater.class.getName();
    private static final long MAX_NEXT_PROGRAMME_BOUNDARY_OFFSET = 30000; // 30 seconds
    /**
     * 900000 ms, the retry delay after a failed load.
     */
    private static final int FIFTEEN_MINS = 15 * 60 * 1000;

    Context mContext;
    Collection<NowNextUpdateListener> mListeners;
    private final BroadcastServicesCompat mBroadcastServices;
    private final BackgroundTaskQueue mTaskQueue;

    /**
     * Tied to the constructing thread's looper. Every scheduled load is posted through it, so stop
     * can cancel them all with one removeCallbacks.
     */
    private Handler mHandler = new Handler();
    String mStationId;
    String mStationOutletId;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            startNowNextTask();
        }
    };

    boolean mActive = false;
    String mCurrentEpisodeId = null;

    public NowNextUpdater(Context context, BackgroundTaskQueue taskQueue) {
        Log.d(TAG, "NowNextUpdater(context)");
        mContext = context;
        mListeners = new ArrayList<NowNextUpdateListener>();
        FeedSupportCompat feedSupport = ServiceAccessorCompat.fromContext(context);
        mBroadcastServices = feedSupport.getModelServices().getBroadcastServices();
        mTaskQueue = taskQueue;
    }

    private void startNowNextTask() {
        Log.d(TAG, "run");

        // Captured so the validity check can compare it with the station that is current when the
        // task is checked. After a station switch or a stop, mStationId differs or is null, and
        // the task reports itself invalid.
        final String initialStationId = mStationId;

        ModelLoaderTask<NowNext> nowNextLoaderTask = mBroadcastServices.createNowNextTaskWithEpisodes(mStationId);

        nowNextLoaderTask.setOnModelLoadedListener(new OnModelLoadedListener<NowNext>() {
            @Override public void onModelLoaded(NowNext nowNext) {
                NowNextUpdater.this.onNowNextLoaded(nowNext);
            }
        });

        nowNextLoaderTask.setOnErrorListener(new OnErrorListener() {
            @Override public void onError(final ModelProviderException e) {
                NowNextUpdater.this.onNowNextLoadFailed();
            }
        });

        nowNextLoaderTask.setValidityChecker(new ValidityChecker() {
            @Override
            public boolean isValid() {
                return initialStationId.equals(mStationId);
            }
        });

        nowNextLoaderTask.enqueue(mTaskQueue);
    }

    public void startNowNextUpdating(String stationId, String stationOutletId) {
        Log.d(TAG, "startNowNextUpdating: " + stationId + ", " + stationOutletId);
        mStationId = stationId;
        mStationOutletId = stationOutletId;
        // With the last episode id cleared, the first loaded result after start notifies listeners
        // even when the station still plays the same episode as before.
        mCurrentEpisodeId = null;
        mActive = true;

        for (NowNextUpdateListener listener : mListeners) {
            listener.onNowNextUpdatingStarted();
        }
        mHandler.post(mRunnable);
    }

    public void stopNowNextUpdating() {
        Log.d(TAG, "stopNowNextUpdating");
        mActive = false;

        for (NowNextUpdateListener listener : mListeners) {
            listener.onNowNextUpdatingEnded();
        }
        mHandler.removeCallbacks(mRunnable);
        // Nulling the station after the listeners run also makes the validity check of any
        // in-flight task fail.
        mStationId = null;
        mStationOutletId = null;
        mCurrentEpisodeId = null;
    }

    public boolean addListener(NowNextUpdateListener newListener) {
        // Backed by an ArrayList, so the same listener can be added twice and is then notified
        // twice; a removal drops one occurrence.
        return mListeners.add(newListener);
    }

    public boolean removeListener(NowNextUpdateListener listenerToRemove) {
        return mListeners.remove(listenerToRemove);
    }

    public void clearListeners() {
        mListeners.clear();
    }

    private void onNowNextLoadFailed() {
        mHandler.postDelayed(mRunnable, FIFTEEN_MINS);
    }

    private void onNowNextLoaded(NowNext nowNext) {
        if (mActive) {

            // A null now-episode id never counts as the same, so such loads notify listeners every
            // time.
            if (!isSameAsCurrent(nowNext)) {
                for (NowNextUpdateListener listener : mListeners) {
                    listener.onNowNextUpdated(nowNext);
                }

                mCurrentEpisodeId = nowNext.getNowEpisodeId();
            }

            // Without a next programme or its start time, no further load is scheduled, and
            // updates pause until startNowNextUpdating is called again.
            if (null != nowNext.getNext() && null != nowNext.getNext().getStart()) {
                long epochTimeOfNextStart =
                        nowNext.getNext().getStart().getTime();
                long epochTimeOfNow = Calendar.getInstance().getTime().getTime();

                long timeUntilNextProgrammeChange = 0;
                // A next start already in the past gives a base delay of zero, so the load waits
                // only for the random offset. Example: a next start 300000 ms away plus an offset
                // of 45000 gives 345000 ms, logged as 5 minutes by integer division.
                if (epochTimeOfNextStart > epochTimeOfNow) {
                    timeUntilNextProgrammeChange = (epochTimeOfNextStart - epochTimeOfNow);
                }

                // Give ourselves a random offset between 30 seconds and 1 minute after the start
                // time of the next programme.
                timeUntilNextProgrammeChange += getRandomOffset();
                Log.d(TAG, "Next update in " + (timeUntilNextProgrammeChange / (60 * 1000)) + " minutes");

                mHandler.postDelayed(mRunnable, timeUntilNextProgrammeChange);
            }
        }
    }

    private long getRandomOffset() {
        return (long)(MAX_NEXT_PROGRAMME_BOUNDARY_OFFSET + Math.random()*MAX_NEXT_PROGRAMME_BOUNDARY_OFFSET);
    }

    private boolean isSameAsCurrent(NowNext nowNext) {
        String nowEpisodeId = nowNext.getNowEpisodeId();
        return nowEpisodeId != null && nowEpisodeId.equals(mCurrentEpisodeId);
    }

    public interface NowNextUpdateListener {
        void onNowNextUpdatingStarted();
        void onNowNextUpdated(NowNext nowNext);
        void onNowBitmapUpdated(Bitmap bitmap);
        void onNowNextUpdatingEnded();
    }


}
