/*
 * Turns play and stop commands from the widget into commands for PlayerService. A play command
 * carries a station id. The service queues a station-list task on its own BackgroundTaskQueue, and
 * when the stations arrive it looks up that id and starts PlayerService with the title, id and
 * outlet id. A stop command goes straight to PlayerService. mIntentCount counts play lookups still
 * waiting, and the service stops itself only when that count is zero.
 */
package uk.co.quarator.android.iplayerradio.widget.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;
import uk.co.quarator.android.iplayerradio.util.Log;

public class WidgetPlayService extends Service {

    private static final String TAG = WidgetPlayService.class.getName();
    private ModelProviderActivityHelper mModelProviderActivityHelper;
    private BackgroundTaskQueue mBackgroundTaskQueue;
    /**
     * Number of queued station lookups not yet answered; it is raised before each task is queued
     * and lowered in that task's callback.
     */
    private int mIntentCount = 0;
    
    public static final String ACTION_PLAY_EVENT = "action_play_event";
    public static final String PLAY_EVENT = "play_event";
    public static final String PLAY = "play";
    public static final String STOP = "stop";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mBackgroundTaskQueue = new BackgroundTaskQueue();
        mModelProviderActivityHelper = new ModelProviderActivityHelper(this, mBackgroundTaskQueue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        mModelProviderActivityHelper.stopTasks();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand");
        
        // Null intents and intents with any other action do nothing here and only return the start
        // mode.
        if (intent != null && ACTION_PLAY_EVENT.equals(intent.getAction())) {

            if (PLAY.equals(intent.getStringExtra(PLAY_EVENT))) {
                
                
                final String stationId = intent.getStringExtra("stationId");
                Log.d(TAG, "play " + stationId);
                final GetStationsTaskBase task = new GetStationsTaskBase(0) {
                    @Override
                    protected void onStationsReceived(List<Station> stations) {
                        
                        for(Station s: stations) {
                            if (s.getId().equals(stationId)) {
                                // Falls back to the station id when the station has no outlet id,
                                // so PlayerService always gets a stationOutletId extra.
                                String outletId = s.getOutletId() != null ? s.getOutletId() : stationId;
                                Intent serviceIntent = new Intent(getApplicationContext(), PlayerService.class);
                                serviceIntent.setAction("play");
                                serviceIntent.putExtra("station_title", s.getTitle());
                                serviceIntent.putExtra("stationId", stationId);
                                serviceIntent.putExtra("stationOutletId", outletId);
                                // Every station whose id matches starts a play command, not only
                                // the first one.
                                WidgetPlayService.this.startService(serviceIntent);
                                
                            }
                        }
                        mIntentCount--;
                        // Example: two play taps queue two lookups, so the count is 2. The first
                        // answer leaves 1 and keeps the service alive; the second reaches 0 and
                        // stops it.
                        if (mIntentCount <= 0) {
                            WidgetPlayService.this.stopSelf();
                        }
                    }
                };
                mIntentCount++;
                mBackgroundTaskQueue.addTask(task);
                
            } else if (STOP.equals(intent.getStringExtra(PLAY_EVENT))) {
                Log.d(TAG, "stop");
                Intent serviceIntent = new Intent(getApplicationContext(), PlayerService.class);
                serviceIntent.setAction("stop");
                startService(serviceIntent);
                // Stops only when no play lookup is pending, so a stop tapped while a lookup is
                // queued leaves stopping to that lookup's callback.
                if (mIntentCount <= 0) {
                    stopSelf();
                }
            }
        }
        // Not sticky: if the process is killed, the system does not restart the service to replay
        // the command.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
