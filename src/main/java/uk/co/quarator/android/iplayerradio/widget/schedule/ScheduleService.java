/*
 * Background service that fetches a station's broadcast schedule and hands it to
 * ScheduleController. Each ACTION_GET_STATION_SCHEDULE intent creates a schedule task for the
 * current time and puts it on a LinkedListTaskQueue, which is registered with the task consumer
 * from FeedSupportCompat. On success the broadcasts are converted to schedule entries and stored.
 * On success or error, the controller sets the next programme-boundary alarm and tells the widget
 * to update. mIntentCount tracks requests still in flight, and the service stops itself when the
 * last one finishes.
 */
package uk.co.quarator.android.iplayerradio.widget.schedule;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.List;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompat;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.ScheduleEntryUtils;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.LinkedListTaskQueue;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.RetryableBgTaskHandler;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class ScheduleService extends Service {

    public static final String ACTION_GET_STATION_SCHEDULE = "get_station_schedule";

    private static final String TAG = ScheduleService.class.getName();
    private ModelProviderActivityHelper mModelProviderActivityHelper;
    private BackgroundTaskQueue mBackgroundTaskQueue;
    private ScheduleController mScheduleController;
    private FeedSupportCompat mFeedSupportCompat;
    /**
     * Queue owned by this service; it is registered with the consumer in onCreate, and cleared and
     * unregistered in onDestroy.
     */
    private LinkedListTaskQueue mV2TaskQueue;
    private RetryableBgTaskHandler mTaskConsumer;

    /**
     * Requests queued but not yet answered by either listener.
     */
    private int mIntentCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        
        Log.d(TAG, "onCreate");
        mBackgroundTaskQueue = new BackgroundTaskQueue();
        mModelProviderActivityHelper = new ModelProviderActivityHelper(this, mBackgroundTaskQueue);
        mScheduleController = new ScheduleController(getApplicationContext());
        
        // V2 api
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(getApplicationContext());
        mV2TaskQueue = new LinkedListTaskQueue();
        mTaskConsumer = mFeedSupportCompat.getTaskConsumer();
        mTaskConsumer.addTaskProvider(mV2TaskQueue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        mModelProviderActivityHelper.stopTasks();
        mV2TaskQueue.clearTasks();
        mTaskConsumer.removeTaskProvider(mV2TaskQueue);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand");

        // A null intent or another action queues nothing and leaves the count unchanged.
        if (intent != null && ACTION_GET_STATION_SCHEDULE.equals(intent.getAction())) {
            
            final String stationId = intent.getStringExtra("stationId");
            
            Log.d(TAG, ACTION_GET_STATION_SCHEDULE + " " + stationId);
            
            updateSchedule(stationId);

        }
        
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateSchedule(final String stationId) {
        Log.d(TAG, "updateSchedule: " + stationId);
        
        BroadcastServicesCompat broadcastServices = mFeedSupportCompat.getModelServices().getBroadcastServices();
        // The schedule is requested for the device time at the moment the intent is handled.
        ModelLoaderTask<List<Broadcast>> task = broadcastServices.createScheduleTask(stationId, Calendar.getInstance().getTime());
        task.setOnModelLoadedListener(new OnModelLoadedListener<List<Broadcast>>() {
            
            @Override
            public void onModelLoaded(List<Broadcast> broadcastList) {
                // The stored list overwrites any earlier schedule kept under this station id.
                mScheduleController.storeSchedule(stationId, ScheduleEntryUtils.createScheduleEntryListFromBroadcastList(broadcastList));
                notifyScheduleController(stationId);
            }
        });
        task.setOnErrorListener(new OnErrorListener() {
            
            @Override
            public void onError(ModelProviderException e) {
                // On error nothing is stored, so any previously stored schedule for the station is
                // what the alarm and the widget update will use.
                notifyScheduleController(stationId);
            }
        });
        // Raised before the task is queued; exactly one of the two listeners lowers it again in
        // notifyScheduleController.
        mIntentCount++;
        task.enqueue(mV2TaskQueue);
    }

    private void notifyScheduleController(String stationId) {

        // Set a new alarm whether or not the schedule was loaded
        mScheduleController.setAlarmForNextProgrammeBoundary(stationId);
        mScheduleController.sendUpdateStationBroadcast(stationId);

        // Example: two requests give a count of 2. The first answer leaves 1 and the service keeps
        // running; the second reaches 0 and calls stopSelf.
        mIntentCount--;
        if (mIntentCount <= 0) {
            stopSelf();
        }
        
    }

}
