/*
 * Runs a wake-up alarm and sleep timer as a service. A start intent records the station, alarm id
 * and volume, and onCreate binds to PlayerService; whichever of the two arrives last starts either
 * the live station stream or a looping bundled sound. mAlarmState is the shared gate: STARTING
 * lets playback begin and lets the 60-second AlarmBackupLauncher or a failed playlist fall back to
 * the bundled sound, and PLAYING is set once sound is heard. Stop, snooze, the sleep timer and the
 * backup timeout all release the bundled player and clear the notification, and all but snooze end
 * the service.
 */
package uk.co.quarator.android.iplayerradio.alarmClock;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.ProgrammePageTabPagerActivity;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.alarm.Alarm;
import uk.co.quarator.android.iplayerradio.alarm.AlarmClock;
import uk.co.quarator.android.iplayerradio.alarm.AlarmSharedPreferences;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackEventListener;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackState;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;
import uk.co.quarator.android.iplayerradio.nightmode.NightModeActivity;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.ModelProviderPlaylistAccessor;

public class NightModeService extends Service
{
    private static final String TAG = NightModeService.class.getCanonicalName();
    
    /**
     * Actions that onStartCommand dispatches on; the factory methods and the notification's snooze
     * and stop buttons build intents with them.
     */
    private static final String INTENT_ACTION_START_ALARM = "start_alarm";
    private static final String INTENT_ACTION_STOP_SERVICE = "stop_service";
    private static final String INTENT_ACTION_SNOOZE_SERVICE = "snooze_service";
    
    /**
     * Extra keys written by createStartAlarmIntent and read back in onStartCommand.
     */
    private static final String INTENT_EXTRA_STATION_ID = "stationId";
    private static final String INTENT_EXTRA_STATION_OUTLET_ID = "stationOutletId";
    private static final String INTENT_EXTRA_STATION_TITLE = "stationTitle";
    private static final String INTENT_EXTRA_ALARM_ID = "alarmId";
    private static final String INTENT_EXTRA_VOLUME = "volume";
    
    // If a backup alarm is playing for this many milliseconds we'll stop it automatically
    private static final int BACKUP_ALARM_TIMEOUT_MILLIS = 10 * 60000;
    
    // If the alarm fails to start within this many milliseconds we'll play a backup sound
    private static final int ALARM_PLAYBACK_TIMEOUT_MILLIS = 60000;

    /**
     * Set in onServiceConnected and null until the binding completes, so every use checks for null
     * first.
     */
    private PlayerService mPlaybackService;
    /**
     * Manages audio focus for the bundled MediaPlayer only. A transient loss pauses it, regaining
     * focus resumes it at full volume, a permanent loss releases it and gives up focus, and a
     * duckable loss drops it to 10% volume.
     */
    private AudioManager.OnAudioFocusChangeListener mAlarmSoundOnFocusChangeListener = new AudioManager.OnAudioFocusChangeListener()
    { 
        // Remembers that the volume was lowered, so that regaining focus restores 1.0 only after a
        // duck.
        private boolean ducked = false;
        
        @Override 
        public void onAudioFocusChange(int focusChange) 
        {
            if (mPlayer != null)
            {
                if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) 
                {
                    mPlayer.pause();
                }
                else if(focusChange == AudioManager.AUDIOFOCUS_GAIN) 
                {
                    if (ducked)
                    {
                        mPlayer.setVolume(1f, 1f);
                        ducked = false;
                    }
                    mPlayer.start();
                }
                else if(focusChange == AudioManager.AUDIOFOCUS_LOSS) 
                {
                    mPlayer.stop();
                    mPlayer.release();
                    // With mPlayer null, a later playBackupAlarm call can create a fresh player.
                    mPlayer = null;
                    mAudioManager.abandonAudioFocus(this);
                }
                else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                {
                    mPlayer.setVolume(0.1f, 0.1f);
                    ducked = true;
                }
            }
        } 
    };
    
    private ServiceConnection mServiceConnection = null;
    /**
     * Registered on PlayerService in playRadioStation and removed in onDestroy;
     * onPlayerStateUpdated routes only the PLAYING and IDLE states here.
     */
    protected PlaybackEventListener mPlaybackListener = new PlaybackEventListener()
    {
        
        public void onPlayerServicePlaying() 
        {
            Log.d(TAG, "on playing");
            setAlarmState(AlarmState.ALARM_STATE_PLAYING);
            // Sets the player's own gain to full; the alarm's chosen loudness comes from the music
            // stream volume set in updateMusicStreamVolume.
            mPlaybackService.setVolume(1f);
            // The stream started, so the pending 60-second fallback to the bundled sound is
            // cancelled.
            mHandler.removeCallbacks(mAlarmBackupLauncher);
        }

        @Override
        public void onPlaybackComplete(String playableId) {
            // do nothing
        }

        @Override
        public void onPositionUpdate(String playableId, int position, int duration)
        {
            // no-op
        }

        @Override
        public void onPlaybackError(String playableId)
        {
            // no-op
        }
        
        public void onPlayerServiceIdle()
        {
            // Idle only means the alarm has stopped when the backup alarm isn't the one playing.
            if (mAlarmState == AlarmState.ALARM_STATE_PLAYING && mPlayer == null)
            {
                stopped();
            }
            else
            {
                Log.d(TAG, "player service idle, ignoring as we are starting the backup alarm");
            }
               
        }

        @Override
        public void onPlayerStateUpdated(String playableId, 
                                         PlaybackState newState, 
                                         PlaybackState oldState)
        {
            switch(newState)
            {
            case PLAYING:
                onPlayerServicePlaying();
                break;
                
            case IDLE:
                onPlayerServiceIdle();
                break;
                
            default:
                break;
            }
        }
    };

    /**
     * Bundled-sound player. It is non-null from playBackupAlarm until stopBackupAlarm or a
     * permanent focus loss releases it, and playBackupAlarm does nothing while it is non-null.
     */
    private MediaPlayer mPlayer;
    private AudioManager mAudioManager;
    private Intent mIntent;
    private String mStationId;
    private String mStationOutletId;
    private String mStationTitle;
    private long mAlarmId = -1; // negative value indicates this is not an alarm
    /**
     * Fraction of the music stream's maximum volume; createStartAlarmIntent stores the alarm's
     * setting divided by 10.
     */
    private float mVolume;
    private AlarmStateChangedListener mAlarmStateChangedListener;
    private AlarmState mAlarmState;
    private AlarmSharedPreferences mAlarmPrefs;
    private ModelProviderActivityHelper mModelProviderActivityHelper;
    private Handler mHandler;
    /**
     * The currently pending fallback launcher; scheduleBackupAlarm cancels and replaces it, so at
     * most one is queued.
     */
    private Runnable mAlarmBackupLauncher;
    private BackgroundTaskQueue mBackgroundTaskQueue;
    /**
     * Stop time on the SystemClock.uptimeMillis clock, as passed to sleep(); setSleepOff resets it
     * to -1.
     */
    private long mSleepStopTime;
    
    /**
     * Non-null exactly while a sleep timer has been set and not cleared, which is what
     * isSleepTimerSet reports.
     */
    private Runnable mSleepRunnable;
    /**
     * One stopper instance is reused, so removeCallbacks can always cancel whatever timeout is
     * pending.
     */
    private Runnable mBackupAlarmStopper = new BackupAlarmStopper();
    
    public static enum AlarmState
    {
        ALARM_STATE_OFF,
        ALARM_STATE_STARTING,
        ALARM_STATE_PLAYING,
        ALARM_STATE_SNOOZING;
    }

    /**
     * Forwards binding callbacks to the service's own public methods.
     */
    private class PlayerServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            NightModeService.this.onServiceConnected(className, binder);
            
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            NightModeService.this.onServiceDisconnected(name);
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate");
        
        // Starting OFF means that a binding which completes before any start intent starts nothing
        // in startAlarmIfRequired.
        mAlarmState = AlarmState.ALARM_STATE_OFF;
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mAlarmPrefs = new AlarmSharedPreferences(this);
        mHandler = new Handler();
        mBackgroundTaskQueue = new BackgroundTaskQueue();
        mModelProviderActivityHelper = new ModelProviderActivityHelper(this, mBackgroundTaskQueue);
        mServiceConnection = new PlayerServiceConnection();
        
        // bind to the player service
        Intent intent = new Intent(this, PlayerService.class);

        Log.d(TAG, "binding to service");
        // Binding is asynchronous: playback waits for onServiceConnected, and BIND_AUTO_CREATE
        // creates PlayerService if it is not already running. onDestroy unbinds.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void onRetrievePlaylistFailed()
    {
        // Falls back to the bundled sound only while the alarm is still starting; once playing,
        // snoozed or off, a playlist failure is only logged.
        if (mAlarmState == AlarmState.ALARM_STATE_STARTING)
        {
            Log.d(TAG, "retrieve playlist for alarm failed, playing backup alarm");
            playBackupAlarm();
        }
        else
        {
            Log.d(TAG, "retrieve playlist for alarm failed, alarm not currently starting");
        }
    }

    /**
     * Acts only while STARTING. It points PlayerService at the station unless that outlet is
     * already its source, sets the stream volume, registers the listener, and if nothing is
     * playing yet starts playback and arms the 60-second fallback.
     */
    private void playRadioStation()
    {
        Log.d(TAG, "playRadioStation: " + mStationOutletId);
        if (mPlaybackService == null)
        {
            return;
        }
        
        if(mAlarmState == AlarmState.ALARM_STATE_STARTING)
        {
            // Comparing outlet identifiers avoids resetting a source that is already loaded for
            // this station.
            if (mPlaybackService.getDataSource() == null ||
                !mStationOutletId.equals(mPlaybackService.getDataSource().getUniqueIdentifier()))
            {
                boolean isOnDemand = false;
                boolean isClip = false;
                
                mPlaybackService.setDataSource(
                        new ModelProviderPlaylistAccessor(this, 
                                                          mStationTitle, 
                                                          mStationOutletId, 
                                                          isOnDemand, 
                                                          isClip, 
                                                          null,
                                                          mStationOutletId, 
                                                          mStationId));
            }

            Intent notificationIntent = new Intent(this, ProgrammePageTabPagerActivity.class);
            notificationIntent.putExtra("stationId", mStationId);
            // The stream volume is set before play() so the alarm starts at the chosen loudness,
            // or at zero when silent mode is respected.
            updateMusicStreamVolume();
            mPlaybackService.setNotificationIntent(notificationIntent);
            mPlaybackService.addPlaybackListener(mPlaybackListener);
            
            if (!mPlaybackService.isPlaying())
            {
                mPlaybackService.play();
                scheduleBackupAlarm();
            }
        }
    }
    
    /**
     * Replaces any earlier launcher with one bound to the current alarm id. After
     * ALARM_PLAYBACK_TIMEOUT_MILLIS (60000 ms) it plays the bundled sound if the state is still
     * STARTING for that same alarm.
     */
    private void scheduleBackupAlarm()
    {
        Log.d(TAG, "scheduling backup alarm");
        if (mAlarmBackupLauncher != null)
        { 
            mHandler.removeCallbacks(mAlarmBackupLauncher);
        }
        
        mAlarmBackupLauncher = new AlarmBackupLauncher(this.mAlarmId);
        mHandler.postDelayed(mAlarmBackupLauncher, ALARM_PLAYBACK_TIMEOUT_MILLIS);        
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent is ignored and leaves all state as it was.
        if (intent != null)
        {
            mIntent = intent;
            String action = intent.getAction();
            if (INTENT_ACTION_START_ALARM.equals(action))
            {
                // STARTING is set before the extras are read. If PlayerService is not bound yet,
                // onServiceConnected later calls startAlarmIfRequired with these fields.
                setAlarmState(AlarmState.ALARM_STATE_STARTING);
                mStationId = mIntent.getStringExtra(INTENT_EXTRA_STATION_ID);
                mStationOutletId = mIntent.getStringExtra(INTENT_EXTRA_STATION_OUTLET_ID);
                mStationTitle = mIntent.getStringExtra(INTENT_EXTRA_STATION_TITLE);
                // A missing alarm id becomes -1, which snooze treats as no alarm; a missing volume
                // defaults to full (1.0).
                mAlarmId = mIntent.getLongExtra(INTENT_EXTRA_ALARM_ID, -1);
                mVolume = mIntent.getFloatExtra(INTENT_EXTRA_VOLUME, 1.0f);
                if (mPlaybackService != null)
                {
                    startAlarmIfRequired();
                }
            }
            else if (INTENT_ACTION_STOP_SERVICE.equals(action))
            {
                stop();
            }
            else if (INTENT_ACTION_SNOOZE_SERVICE.equals(action))
            {
                snooze();
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new intents are pending.
        return START_NOT_STICKY;
    }
    
    /**
     * Releases the bundled player and abandons its audio focus, then cancels the 10-minute
     * stopper. With no player it only cancels the stopper, so stop, snooze and onDestroy call it
     * unconditionally.
     */
    private void stopBackupAlarm()
    {
        if (mPlayer != null)
        {
            mAudioManager.abandonAudioFocus(mAlarmSoundOnFocusChangeListener);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        
        if (mBackupAlarmStopper != null)
        {
            mHandler.removeCallbacks(mBackupAlarmStopper);
        }
    }
    
    /**
     * Backup alarm. Plays a ringtone.
     */
    protected void playBackupAlarm()
    {
        // Does nothing if a player already exists. Otherwise it prepares the raw resource as a
        // looping music-stream sound, takes audio focus, applies the stream volume, starts
        // playback, marks the state PLAYING, shows the foreground notification and arms the
        // stopper.
        if (mPlayer == null)
        {
            Log.d(TAG, "starting backup alarm...");
            // The descriptor is closed in the finally block whether or not setup succeeds;
            // MediaPlayer has already read the data source by then.
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.alarm1);
            mPlayer = new MediaPlayer();
            
            try {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setVolume(1, 1);
                mPlayer.reset();
                mPlayer.setDataSource(
                    afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getDeclaredLength());
                mPlayer.prepare();
                mPlayer.setLooping(true);
                mAudioManager.requestAudioFocus(mAlarmSoundOnFocusChangeListener, 
                                                AudioManager.STREAM_MUSIC,
                                                AudioManager.AUDIOFOCUS_GAIN);
                updateMusicStreamVolume();
                mPlayer.start();
                // PLAYING together with a non-null mPlayer makes onPlayerServiceIdle ignore later
                // idle events from PlayerService.
                setAlarmState(AlarmState.ALARM_STATE_PLAYING);
                startAlarmForegroundService();
                
                if (mBackupAlarmStopper != null)
                {
                    mHandler.removeCallbacks(mBackupAlarmStopper);
                }
                
                // After BACKUP_ALARM_TIMEOUT_MILLIS (600000 ms, ten minutes) of looping,
                // BackupAlarmStopper calls stop().
                mHandler.postDelayed(mBackupAlarmStopper, BACKUP_ALARM_TIMEOUT_MILLIS);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Builds the ongoing max-priority notification titled with the alarm time, for example hour 7,
     * minute 5 shows "07:05", or "07:05 AM" when the device is not set to 24-hour time. It carries
     * snooze and stop buttons.
     */
    private void startAlarmForegroundService()
    {
        AlarmClock alarmClock = AlarmClock.getInstance(getApplicationContext());
        Alarm alarm = alarmClock.getAlarmById(mAlarmId);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        cal.set(Calendar.MINUTE, alarm.getMinute());
        SimpleDateFormat sdf;
        if(DateFormat.is24HourFormat(getApplicationContext()))
        {
            sdf = new SimpleDateFormat("HH:mm");
        }
        else
        {
            sdf = new SimpleDateFormat("hh:mm a");
        }
        String formattedTime = sdf.format(cal.getTime());
        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears any notification with id 3 before startForeground posts under that same id.
        mgr.cancel(3);
        
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
			.setContentTitle(this.getString(R.string.iplayer_radio_alarm))
	        .setContentText(formattedTime)
	        .setContentIntent(getForegroundServiceIntent())
	        .setOngoing(true).setSmallIcon(R.drawable.ic_alarm).setTicker(this.getString(R.string.iplayer_radio_alarm))
	        .setPriority(NotificationCompat.PRIORITY_MAX).setWhen(System.currentTimeMillis());

		Intent snoozeIntent = new Intent(getApplicationContext(), NightModeService.class);
        snoozeIntent.setAction(NightModeService.INTENT_ACTION_SNOOZE_SERVICE);
        // Both service PendingIntents use request code 0 but different actions, so they do not
        // overwrite each other.
        PendingIntent pendingSnoozeIntent = PendingIntent.getService(getApplicationContext(), 0, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(R.drawable.ic_pause, getString(R.string.snooze), pendingSnoozeIntent);
		
        Intent stopIntent = new Intent(getApplicationContext(), NightModeService.class);
        stopIntent.setAction(NightModeService.INTENT_ACTION_STOP_SERVICE);
        PendingIntent pendingStopIntent = PendingIntent.getService(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.addAction(R.drawable.ic_stop, getString(R.string.turn_off), pendingStopIntent);
        
        try
        {
        	startForeground(3, notificationBuilder.build());
        }
        catch (NullPointerException e)
        {
        	// ignored
        }
    }
    
    private void clearAlarmNotification()
    {
        // Passing true also removes the notification that startForeground posted.
        stopForeground(true);
    }
    
    private PendingIntent getForegroundServiceIntent()
    {
                // NEW_TASK is required because the activity is launched from outside any activity;
                // CLEAR_TOP reuses an existing NightModeActivity and drops the activities above
                // it.
                Intent intent = new Intent(getApplicationContext(), NightModeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return PendingIntent.getActivity(getApplicationContext(),0, intent,
                                                 PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void onServiceConnected(ComponentName className, IBinder binder)
    {
        Log.d(TAG, "Service successfully connected.");
        // The cast relies on PlayerService returning a PlayerServiceBinder from its onBind.
        mPlaybackService = ((PlayerService.PlayerServiceBinder) binder).getService();
        // Covers the case where the start intent arrived before the binding completed.
        startAlarmIfRequired();
    }

    /**
     * Called both from onStartCommand and from onServiceConnected, and proceeds only while
     * STARTING. A null or empty station id plays the bundled sound; any other id streams the
     * station.
     */
    private void startAlarmIfRequired()
    {
        if (mAlarmState == AlarmState.ALARM_STATE_STARTING)
        {
            if (mStationId == null || "".equals(mStationId))
            {
                Log.d(TAG, "startAlarmIfRequired: play alarm sound");
                playBackupAlarm();
            }
            else
            {
                Log.d(TAG, "startAlarmIfRequired: play live radio");
                playRadioStation();
            }
        }
    }

    /**
     * The single registered listener is told synchronously on every call, including when the state
     * does not change.
     */
    private void setAlarmState(AlarmState alarmState)
    {
        mAlarmState = alarmState;
        if (mAlarmStateChangedListener != null)
        {
            mAlarmStateChangedListener.onAlarmStateChanged(alarmState);
        }
    }

    public void onServiceDisconnected(ComponentName className)
    {
        Log.d(TAG, "Service successfully disconnected.");
        // Losing PlayerService ends this service too.
        stopSelf();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns a new binder on each call; clients reach this instance through getService.
        return new NightModeServiceBinder();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The bundled player and the PlayerService listener are released before unbinding, and
        // pending model-provider tasks are stopped last.
        stopBackupAlarm();
        if (mPlaybackService != null)
        {
            mPlaybackService.removePlaybackListener(mPlaybackListener);
        }
        if (mServiceConnection != null)
        {
            unbindService(mServiceConnection);
        }
        mModelProviderActivityHelper.stopTasks();
    }
    
    public static Intent createStartAlarmIntent(Context context, Alarm alarm, String stationId, String stationTitle, String stationOutletId)
    {
        // The alarm's "alarm_volume" entry must be a numeric string; for example "7" becomes 0.7f.
        // A missing or non-numeric value makes Float.valueOf throw.
        float volume = Float.valueOf((String) alarm.getKeyValueData().get("alarm_volume")) / 10f;
        
        Intent intent = new Intent(context, NightModeService.class);
        intent.setAction(INTENT_ACTION_START_ALARM);
        intent.putExtra(INTENT_EXTRA_VOLUME, volume);
        intent.putExtra(INTENT_EXTRA_STATION_ID, stationId);
        intent.putExtra(INTENT_EXTRA_STATION_OUTLET_ID, stationOutletId);
        intent.putExtra(INTENT_EXTRA_STATION_TITLE, stationTitle);
        intent.putExtra(INTENT_EXTRA_ALARM_ID, alarm.getId());
        
        return intent;
    }
    
    public static Intent createStopAlarmIntent(Context context)
    {
        Intent intent = new Intent(context, NightModeService.class);
        intent.setAction(INTENT_ACTION_STOP_SERVICE);
        return intent;
    }
    
    public static Intent createSnoozeAlarmIntent(Context context)
    {
    	Intent intent = new Intent(context, NightModeService.class);
    	intent.setAction(INTENT_ACTION_SNOOZE_SERVICE);
    	return intent;
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setOnAlarmStateChangedListener(AlarmStateChangedListener alarmStateChangedListener)
    {
        mAlarmStateChangedListener = alarmStateChangedListener;
    }

    public static interface AlarmStateChangedListener
    {
        void onAlarmStateChanged(AlarmState alarmState);
    }
    
    public final class NightModeServiceBinder extends Binder 
    {
        public NightModeService getService()
        {
            return NightModeService.this;
        }
    }
    
    public AlarmState getState()
    {
        return this.mAlarmState;
    }
    
    public void setSleepOff()
    {
        // Cancels the pending sleep callback, clears the timer and also stops this service, so
        // stop() and stopped() end through here as well.
        mHandler.removeCallbacks(mSleepRunnable);
        mSleepRunnable = null;
        mSleepStopTime = -1;
        stopSelf();
    }
    
    public long getSleepEndTime()
    {
        return mSleepStopTime;
    }
    
    /**
     * sleepStopTime must be on the uptimeMillis clock because postAtTime uses it; for example
     * uptime plus 1800000 fires in 30 minutes and logs "1800 seconds". Any earlier timer is
     * cancelled first, and when the timer fires it calls stop().
     */
    public void sleep(long sleepStopTime)
    {
        mSleepStopTime = sleepStopTime;
        long timeFromNow = (sleepStopTime - SystemClock.uptimeMillis()) / 1000;
        Log.d(TAG, "sleep timer set for " + timeFromNow + " seconds from now");
        if (mSleepRunnable != null)
        {
            mHandler.removeCallbacks(mSleepRunnable);
        }
        mSleepRunnable = new Runnable()
        {               
            @Override
            public void run()
            {
                NightModeService.this.stop();
            }
        };
        mHandler.postAtTime(mSleepRunnable, sleepStopTime);
    }
    
    /**
     * Asks AlarmClock to snooze only a real alarm id, stops the stream and the bundled sound,
     * marks the state SNOOZING and removes the notification. It does not call stopSelf, so the
     * service keeps running.
     */
    public void snooze()
    {
    	AlarmClock alarmClock = AlarmClock.getInstance(getApplicationContext());
        if (mAlarmId != -1)
        {
            alarmClock.snooze(mAlarmId);
        }
        if (mPlaybackService != null)
        {
            mPlaybackService.stopPlaybackAndForegroundedService();
        }
        stopBackupAlarm();
        setAlarmState(AlarmState.ALARM_STATE_SNOOZING);
        clearAlarmNotification();
    }
    
    /**
     * Full shutdown driven by the user, the sleep timer or the backup timeout. An
     * IllegalStateException from PlayerService when nothing is playing is logged and shutdown
     * continues.
     */
    public void stop()
    {
        setAlarmState(AlarmState.ALARM_STATE_OFF);
        setSleepOff();
        try {
            if (mPlaybackService != null)
            {
                mPlaybackService.stopPlaybackAndForegroundedService();
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "Audio is not playing so there is no need to stop the MediaPlayer", e);
        }
        stopBackupAlarm();
        clearAlarmNotification();
        stopSelf();
    }
    
    /**
     * Runs when the stream goes idle on its own, so unlike stop() it does not ask PlayerService to
     * stop playback.
     */
    private void stopped()
    {
        setAlarmState(AlarmState.ALARM_STATE_OFF);
        setSleepOff();
        stopBackupAlarm();
        clearAlarmNotification();
        stopSelf();
    }
    
    public boolean isSleepTimerSet()
    {
        return mSleepRunnable != null;
    }
    
    private boolean isRingerModeSilent()
    {
        // Vibrate mode counts as silent as well.
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ||
               mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }
    
    
    private void updateMusicStreamVolume()
    {
        // Unless the override preference is on, silent or vibrate mode sets the music stream to
        // zero even while the alarm plays.
        if (isRingerModeSilent() && !mAlarmPrefs.isOverrideSilentModeEnabled())
        {
            silenceMusicStreamVolume();
        }
        else
        {
            setMusicStreamVolume();
        }
    }
    
    private void setMusicStreamVolume()
    {
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, a volume of 0.7 with a stream maximum of 15 gives (int)10.5 = 10. Math.max
        // keeps at least level 1, so a volume of 0 still sounds.
        int volume = (int)(mVolume * streamMaxVolume);
        // Flags 0 change the level without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(volume, 1), 0);
    }
    
    private void silenceMusicStreamVolume()
    {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }
    
    private final class BackupAlarmStopper implements Runnable
    {

        @Override
        public void run()
        {
            NightModeService.this.stop();
        }
    }
    
    /**
     * Plays a backup alarm if the alarm doesn't get started in period of time {@link #ALARM_PLAYBACK_TIMEOUT_MILLIS}
     */
    private final class AlarmBackupLauncher implements Runnable
    {

        private final long mLaunchingAlarmId;
        
        public AlarmBackupLauncher(long alarmId)
        {
            Log.d(TAG, "create AlarmBackupLauncher: "+alarmId);
            mLaunchingAlarmId = alarmId;
        }
        
        @Override
        public void run()
        {
            Log.d(TAG, "run AlarmBackupLauncher: "+mLaunchingAlarmId);
            // Matching the captured id prevents a launcher scheduled for an earlier alarm from
            // starting the bundled sound during a newer one.
            if (mAlarmState == AlarmState.ALARM_STATE_STARTING && mLaunchingAlarmId == NightModeService.this.mAlarmId)
            {
                Log.d(TAG, "AlarmBackupLauncher: playBackupAlarm");
                playBackupAlarm();
            }
        }
    }

    
}
