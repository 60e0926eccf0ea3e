/*
 * Runs Playlister add-track requests in the background for bound clients. Each add call queues a
 * feed task on a BackgroundTaskQueue and returns a sequence number. When the task finishes, its
 * result goes to every registered AddResponseListener as added, unauthorised or failed. Clients
 * reach the service through LocalBinder and must register a listener before a result arrives in
 * order to hear it.
 */
package uk.co.quarator.android.iplayerradio.playlister;

import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.PlaylisterAddTrackFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.util.Log;

public class PlaylisterAddQueueService extends Service {

    private static final String TAG = PlaylisterAddQueueService.class.getName();

    private BackgroundTaskQueue mBackgroundTaskQueue;
    private ModelProviderActivityHelper mModelProviderHelper;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Next id to hand out; ids start at 0 and rise by one per add call for the life of this
     * service instance.
     */
    private int mAddTaskId = 0;

    /**
     * Every listener hears the result of every queued add, not only its own.
     */
    private ArrayList<AddResponseListener> mAddResponseListeners = new ArrayList<AddResponseListener>();

    @Override
    public void onCreate() {
        super.onCreate();

        mBackgroundTaskQueue = new BackgroundTaskQueue();

        mModelProviderHelper = new ModelProviderActivityHelper(getApplicationContext(), mBackgroundTaskQueue);
    }

    /**
     * Record-only adds send no segment event pid and no source view rect.
     */
    public int addTrackToPlaylister(final String recordId) {
        return addTrackToPlaylister(recordId, null, null);
    }

    public int addTrackToPlaylister(final String recordId, final Rect sourceViewRect) {
        return addTrackToPlaylister(recordId, null, sourceViewRect);
    }

    public int addTrackToPlaylister(final String recordId, final String segmentEventPid, final Rect sourceViewRect) {
        // Post-increment returns the current value, so the first call gets 0 and the next gets 1.
        int taskId = mAddTaskId++;
        Log.d(TAG, "adding: recordId " + recordId + ", segmentEventPid" + segmentEventPid);
        Task task = new Task(recordId, segmentEventPid);
        task.setOnModelLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<AddTrackResponse>() {

            @Override
            public void onModelLoaded(AddTrackResponse response) {
                // Only an authentication failure counts as unauthorised; SUCCESS and ALREADY_ADDED
                // both report the track as added.
                if (AddTrackResponse.AUTHENTICATION_FAILURE.equals(response)) {
                    for (AddResponseListener l : mAddResponseListeners) {
                        l.onTrackAddUnauthorised(recordId, segmentEventPid);
                    }
                } else {
                    for (AddResponseListener l : mAddResponseListeners) {
                        // The rect from the add call is passed back unchanged, and it may be null
                        // when a shorter overload was used.
                        l.onTrackAdded(recordId, sourceViewRect);
                    }
                }
            }
        });
        task.setOnErrorListener(new ModelProviderTask.OnErrorListener() {

            @Override
            public void onError(ModelProviderException e) {
                // Any ModelProviderException from the feed is reported as a plain failure, keyed
                // by record id.
                for (AddResponseListener l : mAddResponseListeners) {
                    l.onTrackAddFailed(recordId);
                }
            }
        });
        mBackgroundTaskQueue.addTask(task);

        return taskId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package, such as the helper, can get the
         * service from the binder.
         */
        PlaylisterAddQueueService getService() {
            return PlaylisterAddQueueService.this;
        }
    }

    public void addResponseListener(final AddResponseListener listener) {
        // Registering the same listener twice has no effect, so it is notified once per result.
        if (!mAddResponseListeners.contains(listener)) {
            mAddResponseListeners.add(listener);
        }
    }

    public void removeResponseListener(final AddResponseListener listener) {
        mAddResponseListeners.remove(listener);
    }

    public interface AddResponseListener {
        void onTrackAdded(String recordId, Rect sourceViewRect);

        void onTrackAddFailed(String recordId);

        void onTrackAddUnauthorised(String recordId, String segmentEventPid);
    }

    /**
     * Feed task that requests PlaylisterAddTrackFeed with the given ids and yields an
     * AddTrackResponse.
     */
    private class Task extends GetFeedModelTaskBase<AddTrackResponse> {

        public Task(final String recordId, final String segmentEventId) {
            super(PlaylisterAddTrackFeed.class, createParams(recordId, segmentEventId));
        }
    }

    /**
     * Static, so it can build the argument for super() before the task exists; segmentEventId may
     * be null.
     */
    private static ModelFeed.Params createParams(final String recordId, final String segmentEventId) {
        PlaylisterAddTrackFeed.Params params = new PlaylisterAddTrackFeed.Params();
        params.recordId = recordId;
        params.segmentEventPid = segmentEventId;
        return params;
    }
}
