/*
 * Runs audio playback as an Android service that clients both start with action intents and bind
 * to, holding one media player wrapper and one current Playable. It keeps the foreground
 * notification, lock-screen controls, home-screen widgets, stats and saved positions in step with
 * that player. The wrapper reports state through an internal listener, which dispatches on the new
 * state: BUFFERING, PLAYING or IDLE. Those handlers take or release the Wi-Fi lock, start or stop
 * now-playing and now-next polling for live streams, and start or stop a ten-second
 * position-saving loop for on-demand items, then relay the event to registered listeners. Saved
 * positions live in a PlaybackPositionDataSource keyed by the playable's unique identifier; writes
 * are posted to the service's Handler, reads run inline. createMediaPlayer and then setDataSource
 * must precede play, pause or seekTo, which use both without null checks.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.ProgrammePageTabPagerActivity;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.alarm.util.ExactAlarmManagerCompat;
import uk.co.quarator.android.iplayerradio.dataaccess.playbackposition.PlaybackPositionDataSource;
import uk.co.quarator.android.iplayerradio.dataaccess.util.StationImageFetcher;
import uk.co.quarator.android.iplayerradio.downloads.DownloadNotificationController;
import uk.co.quarator.android.iplayerradio.epg.EPGSharedPreferencesHelper;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackEventListener;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackState;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.PlaybackPosition;
import uk.co.quarator.android.iplayerradio.model.Track;
import uk.co.quarator.android.iplayerradio.model.nownext.NowNext;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.LinkedListTaskHandler;
import uk.co.quarator.android.iplayerradio.podcasts.DownloadedPodcastPlayable;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.ModelProviderPlaylistAccessor;
import uk.co.quarator.android.iplayerradio.util.SystemUtils;
import uk.co.quarator.android.iplayerradio.widget.RemoteControlEventReceiver;
import uk.co.quarator.android.iplayerradio.widget.myradiostation.MyRadioStationWidgetProvider;

public class PlayerService extends Service {

	final static String TAG = PlayerService.class.getName();

	/**
	 * Gap between automatic saves of the on-demand position, 1000 * 10 = 10,000 ms; used both when
	 * the saver is first scheduled and when it reschedules itself.
	 */
	private static final long REMEMBER_POSITION_INTERVAL_MS = 1000 * 10;

	public static final String CLASS_TO_RETURN_TO_FROM_NOTIFICATION = "classToReturnToFromNotification";

	/**
	 * Action strings matched in checkForPlaybackCommands against the start intent's action; any
	 * other action, or a null intent, does nothing.
	 */
	public static final String PLAY = "play";
	public static final String PLAY_PAUSE = "play_pause";
    public static final String PAUSE = "pause";
    public static final String STOP = "stop";
	public static final String STOP_PLAYBACK_AND_FOREGROUNDED_SERVICE = "stop_playback_and_foregrounded_service";

	private Handler mHandler;
	private Intent mNotificationIntent;
	/**
	 * Matches the system broadcast sent when audio output is about to switch to the speaker, such
	 * as on headphone removal; registered in onCreate and unregistered in onDestroy.
	 */
	private IntentFilter noisyAudioIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	private NoisyAudioStreamReceiver mNoisyAudioStreamReceiver;
	private ComponentName mEventReceiverComponentName;

	/**
	 * Item currently loaded; null until the first setDataSource, and many methods read
	 * getMetaData() from it unchecked, so those must only run after a source is set.
	 */
	private Playable mDataSource;
	/**
	 * Created at most once per service instance by createMediaPlayer, from onBind or a PLAY
	 * command; stays null for a service only ever started with STOP or PAUSE.
	 */
	protected RetryAndFocusMediaPlayerWrapper mMediaPlayer = null;
	private List<PlaybackEventListener> mPlaybackListeners = new ArrayList<PlaybackEventListener>();
	/**
	 * Set by pause and by the on-demand branch of stopPlaybackAndForegroundedService, cleared when
	 * buffering next begins; play reads it to report a resume instead of an initial play, and
	 * onMediaPlaybackStarting skips the buffer event while it is set.
	 */
	private boolean mPaused = false;
	private StatsWrapper mStatsWrapper;
	private WifiManager.WifiLock mWifiLock;
	/**
	 * True only after startForeground returns normally, false after stopForegroundService;
	 * updateForegroundService refreshes the notification only while this is true, so metadata
	 * updates alone never bring the service to the foreground.
	 */
	private boolean mIsInForeground = false;
	/**
	 * Kept across notification refreshes so the title, text and timestamp stay fixed; reset to
	 * null in setDataSource and stopForegroundService so the next startForegroundService builds it
	 * with the new item's name.
	 */
	NotificationCompat.Builder mNotificationBuilder;
	private RemoteControlClientWrapper mRemoteControlClientWrapper;
	private NowPlayingUpdater mNowPlayingUpdater;
	private NowNextUpdater mNowNextUpdater;
	private LinkedListTaskHandler mTaskHandler;
	/**
	 * Last position and duration reported by the player through onPositionUpdate, or set by
	 * setDataSource and seekTo; getCurrentPosition returns the position field instead of asking
	 * the player.
	 */
	private int mReportedPositionMs;
	private int mReportedDurationMs;
	/**
	 * Duration from the stored position record, returned by getDuration whenever the player
	 * reports zero or less.
	 */
	private int mStoredDurationMs;
	/**
	 * Read once in onCreate; true selects plain text notifications plus a separate paused
	 * notification with id 4, false selects the custom RemoteViews foreground notification.
	 */
	private boolean mUseBasicNotifications;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		mUseBasicNotifications = SystemUtils.useBasicNotifications(getApplicationContext());
		mHandler = new Handler();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// WIFI_MODE_FULL lock created once here; it is acquired when buffering starts and released
		// when playback stops.
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediawifilock");
		mStatsWrapper = new StatsWrapper(getApplicationContext());
		mDownloadNotificationController = new DownloadNotificationController(this);
		registerAudioNoisyReceiver();
		// Must be assigned before setupNowNextUpdater, which passes it to the NowNextUpdater
		// constructor.
		mTaskHandler = LinkedListTaskHandler.fromContext(this);
		setupNowNextUpdater();
		setupNowPlayingUpdater();
		mNotificationRemoteViewUpdater = new NotificationRemoteViewUpdater(getApplicationContext());
	}

	private void registerAudioNoisyReceiver() {
		mNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
		registerReceiver(mNoisyAudioStreamReceiver, noisyAudioIntentFilter);
	}

	private void setupNowPlayingUpdater() {
		mNowPlayingUpdater = new NowPlayingUpdater(this);
		mNowPlayingUpdater.addListener(mNowPlayingUpdateListener);
	}

	private void setupNowNextUpdater() {
		mNowNextUpdater = new NowNextUpdater(getApplicationContext(), mTaskHandler);
		// Media button intents go to RemoteControlEventReceiver; FLAG_CANCEL_CURRENT replaces any
		// earlier pending broadcast with request code 0, and the transport flag offers only
		// play/pause.
		mEventReceiverComponentName = new ComponentName(getPackageName(), RemoteControlEventReceiver.class.getName());
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(mEventReceiverComponentName);
		PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mRemoteControlClientWrapper = new RemoteControlClientWrapper(mediaPendingIntent);
		mRemoteControlClientWrapper.setTransportControlFlags(RemoteControlClientWrapper.FLAG_KEY_MEDIA_PLAY_PAUSE);
		// Both the remote control wrapper and the service's own listener receive now-next updates;
		// the latter keeps the current episode for the notification.
		mNowNextUpdater.addListener(mRemoteControlClientWrapper);
		mNowNextUpdater.addListener(mNowNextUpdateListener);
	}

	protected void setReportedPosition(int positionMs) {
		mReportedPositionMs = positionMs;
	}

	/**
	 * Acts only when the duration changes; stats get whole seconds for on-demand items, e.g.
	 * 3,605,000 ms gives 3605, and 0 for live streams. Needs a data source to be set.
	 */
	protected void setReportedDuration(int durationMs) {
		if (mReportedDurationMs != durationMs) {
			mReportedDurationMs = durationMs;
			if (mDataSource.getMetaData().isOnDemand()) {
				mStatsWrapper.setDuration(durationMs / 1000);
			}
			else {
				mStatsWrapper.setDuration(0);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkForPlaybackCommands(intent);
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// just to redeliver a null intent.
		return START_NOT_STICKY;
	}

	private void checkForPlaybackCommands(Intent intent) {
		Log.d(TAG, "checkForPlaybackCommands: " + intent);
		if (intent != null) {
			String action = intent.getAction();
			Log.d(TAG, "action: " + action);
			if (STOP.equals(action)) {
				stop();
				updateWidgetsWithPlaybackState();
			} else if (PLAY.equals(action)) {
				Bundle extras = intent.getExtras();
				// A PLAY intent is expected to carry extras; a ready-made Playable under
				// play_datasource wins over station keys, and the station path runs only when all
				// three station keys are present.
				if (extras.containsKey("play_datasource")) {
					playDataSourceFromIntentExtra(intent);
				} else if (extras.containsKey("stationOutletId") && extras.containsKey("stationId") && extras.containsKey("station_title")) {
					playStationFromIntentExtras(extras);
				}
			} else if (PAUSE.equals(action)) {
				if (mMediaPlayer != null) {
					pause();
				}
			} else if (PLAY_PAUSE.equals(action)) {
				// Toggle: any non-IDLE state, buffering included, is halted, with on-demand items
				// paused to keep their position and live streams stopped; IDLE starts playback.
				// Does nothing until a source and player exist.
				if (mDataSource != null && mMediaPlayer != null) {
					if(mMediaPlayer.getState() != PlaybackState.IDLE) {
						if (mDataSource.getMetaData().isOnDemand()) { pause(); } else { stop(); }
					}
					else {
						play();
					}
				}
			} else if (STOP_PLAYBACK_AND_FOREGROUNDED_SERVICE.equals(action)) {
				stopPlaybackAndForegroundedService();
			}
		}
	}

	private void playDataSourceFromIntentExtra(Intent intent) {
		// The notification target is replaced even when no playable follows in the intent.
		mNotificationIntent = intent.getParcelableExtra("play_notification_intent");
		Playable playable = intent.getParcelableExtra("play_datasource");
		if (playable != null) {
			createMediaPlayer();
			setDataSource(playable);
			play();
			// Dismisses any download notification for the same item, matched by its unique
			// identifier.
			mDownloadNotificationController.dismissDownloadedNotification(playable.getUniqueIdentifier());
		}
	}

	private void playStationFromIntentExtras(Bundle extras) {
		String stationOutletId = extras.getString("stationOutletId");
		String stationId = extras.getString("stationId");
		String stationTitle = extras.getString("station_title");

		boolean isOnDemand = false;
		boolean isClip = false;

		// Builds a live, non-clip playable from the station extras; the outlet id is passed for
		// three of the constructor's arguments.
		ModelProviderPlaylistAccessor playable = new ModelProviderPlaylistAccessor(getApplicationContext(), stationTitle, stationOutletId, isOnDemand,
				isClip, stationOutletId, stationOutletId, stationId);

		// Tapping the notification opens the programme page for this station; SINGLE_TOP reuses
		// that activity if it is already on top.
		Intent notificationIntent = new Intent(getApplicationContext(), ProgrammePageTabPagerActivity.class);
		notificationIntent.putExtra("stationId", stationId);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		setNotificationIntent(notificationIntent);
		createMediaPlayer();
		setDataSource(playable);
		play();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		// The periodic saver is stopped before the last save so it cannot post another write after
		// this point.
		stopRememberingPositionRunnable();
		rememberPlaybackPosition();
		unregisterReceiver(mNoisyAudioStreamReceiver);
		// External listeners are dropped before the player is stopped, so any state change that
		// stop reports reaches only the service's own handlers.
		clearPlaybackListeners();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		clearStatsPositionProvider();
		mNowPlayingUpdater.stopNowPlayingUpdating();
		mNowPlayingUpdater.clearListeners();
		mNowNextUpdater.stopNowNextUpdating();
		mNowNextUpdater.clearListeners();
		mTaskHandler.clearTasks();
		mTaskHandler.detachFromConsumer();
		super.onDestroy();
	}

	private void clearStatsPositionProvider() {
		mStatsWrapper.setPositionProvider(null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		createMediaPlayer();
		// Returns a new binder on each bind; getService hands the caller this service instance for
		// direct calls.
		return new PlayerServiceBinder();
	}

	private void createMediaPlayer() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new RetryAndFocusMediaPlayerWrapper(this);
			mMediaPlayer.setEventListener(mInternalEventListener);
		}
	}

	/**
	 * Halts the player with stop, not a pause call; the position is saved first and mPaused set,
	 * so the next play reports a resume and startPlayback seeks back to the saved spot.
	 */
	public void pause() {
		Log.d(TAG, "Pause");
		rememberPlaybackPosition();
		mPaused = true;
		mMediaPlayer.stop();
		if (mUseBasicNotifications) {
			showPausedNotification();
		}
		mStatsWrapper.trackAVPauseEvent(getCurrentPositionInSeconds());
	}

	private void updateForegroundService() {
		// Only refreshes a notification that is already showing, and only the rich one; basic mode
		// rebuilds on state changes instead.
		if (mIsInForeground && !mUseBasicNotifications) {
			startForegroundService();
		}
	}

	private void forgetPlaybackPosition() {
		// Deletes the stored record for the current on-demand item on the handler; live items
		// never have one.
		if (mDataSource != null && mDataSource.getMetaData().isOnDemand()) {
			Log.d(TAG, "forget playback position");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					PlaybackPositionDataSource playbackPositionDataSource = new PlaybackPositionDataSource(getApplicationContext());
					playbackPositionDataSource.open();
					playbackPositionDataSource.deletePlaybackPosition(mDataSource.getUniqueIdentifier());
					playbackPositionDataSource.close();
				}
			});
		}
	}

	/**
	 * Saves mReportedPositionMs under the current item's identifier; does nothing with no data
	 * source.
	 */
	private void rememberPlaybackPosition() {
		if (mDataSource != null) {
			rememberPlaybackPosition(mReportedPositionMs, mDataSource.getUniqueIdentifier());
		}
	}

	/**
	 * Saves the reported position under a given id; setDataSource uses it with the outgoing item's
	 * id before switching.
	 */
	private void rememberPlaybackPosition(String id) {
		rememberPlaybackPosition(mReportedPositionMs, id);
	}

	private void rememberPlaybackPosition(final int currentPositionMs, final String id) {
		// Nothing is saved for live streams. The duration is read when the write is queued, so the
		// posted write records the item's duration at that moment.
		if (mDataSource != null && mDataSource.getMetaData().isOnDemand()) {
			final int durationMs = mMediaPlayer.getDuration();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					PlaybackPositionDataSource playbackPositionDataSource = new PlaybackPositionDataSource(getApplicationContext());
					playbackPositionDataSource.open();
					// Each record is stamped with the current time, e.g. position 125,000 ms of a
					// 3,600,000 ms item.
					playbackPositionDataSource.setPlaybackPosition(new PlaybackPosition(id, new Date(), currentPositionMs, durationMs));
					playbackPositionDataSource.close();
				}
			});
		}
	}

	private PendingIntent getForegroundServiceIntent() {
		// Both variants use request code 0; basic mode updates the extras of any matching pending
		// intent, rich mode cancels it and issues a new one.
		return mUseBasicNotifications
				? PendingIntent.getActivity(getApplicationContext(), 0, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
				: PendingIntent.getActivity(getApplicationContext(), 0, mNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	public void setNotificationIntent(Intent notificationIntent) {
		// Refreshing straight away makes an already showing notification open the new target.
		mNotificationIntent = notificationIntent;
		updateForegroundService();
	}

	public Intent getNotificationIntent() {
		return mNotificationIntent;
	}

	private NotificationRemoteViewUpdater mNotificationRemoteViewUpdater;
	private NowNextUpdater.NowNextUpdateListener mNowNextUpdateListener = new NowNextUpdater.NowNextUpdateListener() {
		@Override public void onNowNextUpdatingStarted() {}
		// Only the current episode is kept; the other now-next callbacks are ignored here.
		@Override public void onNowNextUpdated(NowNext nowNext) {
			mCurrentEpisode = nowNext.getNowEpisode();
			updateForegroundService();
		}
		@Override public void onNowBitmapUpdated(Bitmap bitmap) {}
		@Override public void onNowNextUpdatingEnded() {}
	};
	private NowPlayingUpdater.NowPlayingUpdateListener mNowPlayingUpdateListener = new NowPlayingUpdater.NowPlayingUpdateListener() {

		// Start and end both clear the track and its image, so the notification falls back to the
		// episode and default image; each update rebuilds the notification.
		@Override
		public void onNowPlayingUpdatingStarted() {
			mCurrentTrack = null;
			mTrackBitmap = null;
			updateForegroundService();
		}

		@Override
		public void onNowPlayingUpdatingUpdated(Track nowPlayingTrack) {
			mCurrentTrack = nowPlayingTrack;
			updateForegroundService();
		}

		@Override
		public void onNowPlayingBitmapUpdated(Bitmap bitmap) {
			mTrackBitmap = bitmap;
			updateForegroundService();
		}

		@Override
		public void onNowPlayingUpdatingEnded() {
			mCurrentTrack = null;
			mTrackBitmap = null;
			updateForegroundService();
		}

	};

	@SuppressLint("NewApi")
	private void startForegroundService() {
		// The builder is made once per item from mDataSource's name, so a data source must be set
		// before the service first goes to the foreground.
		if (mNotificationBuilder == null) {
			mNotificationBuilder = new NotificationCompat.Builder(this)
			.setContentText(mDataSource.getName())
			.setContentTitle(getString(R.string.playing))
			.setSmallIcon(R.drawable.ic_stat_notify_iplayer_radio)
			.setTicker(mDataSource.getName())
			.setWhen(System.currentTimeMillis());
		}
		mNotificationBuilder.setContentIntent(getForegroundServiceIntent());
		Notification notification;
		if (mUseBasicNotifications) {
			notification = mNotificationBuilder.build();
			// In basic mode any earlier foreground notification is removed before startForeground
			// posts the plain one under id 1.
			try {
				stopForeground(true);
			}
			catch (NullPointerException e) {}
		} else {
			mNotificationBuilder.setContent(createNotificationRemoteViews());
			notification = mNotificationBuilder.build();
			// The expanded layout is set only from Jelly Bean up; older releases show just the
			// collapsed content view.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification.bigContentView = createNotificationExpandedRemoteViews();
			}
		}
		try {
			startForeground(1, notification);
			// Set only when startForeground returns normally, so a caught NullPointerException
			// leaves the flag unchanged.
			mIsInForeground = true;
		}
		catch(java.lang.NullPointerException e){
		}
	}


	/**
	 * Both layouts get the same source, episode, track, player state, default image (station logo
	 * or podcast art) and track image; only the expanded flag differs.
	 */
	private RemoteViews createNotificationRemoteViews() {
		return mNotificationRemoteViewUpdater.setupRemoteViews(false, mDataSource, mCurrentEpisode, mCurrentTrack, getPlayerState(),
				mDefaultBitmap, mTrackBitmap);
	}

	private RemoteViews createNotificationExpandedRemoteViews() {
		return mNotificationRemoteViewUpdater.setupRemoteViews(true, mDataSource, mCurrentEpisode, mCurrentTrack, getPlayerState(),
				mDefaultBitmap, mTrackBitmap);
	}

	private void stopForegroundService() {
		try {
			stopForeground(true);
			// Dropping the builder makes the next startForegroundService rebuild it with fresh
			// text and time.
			mNotificationBuilder = null;
			mIsInForeground = false;
		}
		catch(java.lang.NullPointerException e){
		}
	}

	public void play() {
		Log.d(TAG, "Play");
		if (mUseBasicNotifications) {
			dismissPausedNotification();
		}
		// Clears the stored EPG preferences on every play request, whether or not focus is
		// granted.
		clearEPGPersistentStorage();
		// Stats count a play only from IDLE: a resume if mPaused, e.g. after pause, otherwise an
		// initial play. Requests while buffering or playing record nothing.
		if (mMediaPlayer.getState() == PlaybackState.IDLE) {
			if (mPaused) {
				mStatsWrapper.trackAVResumeEvent(getCurrentPositionInSeconds());
			}
			else {
				mStatsWrapper.trackAVPlayInitiated(getCurrentPositionInSeconds());
			}
		}
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// Playback starts only when focus is granted; on refusal nothing starts and nothing
		// retries here.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			registerRemoteClientControl();
			mMediaPlayer.onAudioFocusGained();
			startPlayback();
		}
	}

	private void clearEPGPersistentStorage() {
		EPGSharedPreferencesHelper helper = new EPGSharedPreferencesHelper(this);
		EPGSharedPreferencesHelper.IEditor editor = helper.getEditor();
		editor.clear();
		editor.commit();
	}

	private void startPlayback() {
		// On-demand items seek to their stored record before start; with no record the player
		// starts from wherever it stands. The lookup reads the database on the calling thread.
		if (mDataSource.getMetaData().isOnDemand()) {
			PlaybackPosition startPosition = retrieveStoredPosition(mDataSource.getUniqueIdentifier());
			if (startPosition != null) {
				mMediaPlayer.seekTo(startPosition.getPosition());
			}
		}
		Log.d(TAG, "startPlayback()");
		mMediaPlayer.start();
	}

	public void stop() {
		Log.d(TAG, "Stop");
		// The stop event is tracked even with no player; unlike pause, no position is saved and
		// mPaused is left as it was.
		mStatsWrapper.trackAVStopEvent(getCurrentPositionInSeconds());
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			if (mUseBasicNotifications) {
				showPausedNotification();
			}
		}
	}

	public void stopPlaybackAndForegroundedService() {
	    Log.d(TAG, "stopPlaybackAndForegroundedService");
	    // On-demand items are marked paused and saved so a later play resumes; live streams are
	    // just stopped. Also reached from onTaskRemoved.
	    if (mDataSource != null && mDataSource.getMetaData().isOnDemand()) {
	        mPaused = true;
	        rememberPlaybackPosition();
	    }
	    resetAndStopForegroundService();
	}

	/**
	 * Opens and closes the store on each call; returns null when the item has no record.
	 */
	private PlaybackPosition retrieveStoredPosition(String playableId) {
		Log.d(TAG, "playback position: looking for position for " + playableId);
		PlaybackPositionDataSource playbackPositionDataSource = new PlaybackPositionDataSource(this);
		playbackPositionDataSource.open();
		PlaybackPosition playbackPosition = playbackPositionDataSource.getPlaybackPosition(playableId);
		playbackPositionDataSource.close();
		return playbackPosition;
	}

	protected void onMediaPlayerPlaybackStarted() {
		updateForegroundService();
		// Live streams start now-playing and now-next polling by station id, with rich updates
		// only for custom notifications; on-demand items instead start the saver, whose first save
		// comes 10 s later.
		if (!mDataSource.getMetaData().isOnDemand()) {
			boolean useRichUpdates = ! mUseBasicNotifications;
			mNowPlayingUpdater.startNowPlayingUpdating(mDataSource.getMetaData().getStationId(), mDataSource.getUniqueIdentifier(), useRichUpdates);
			mNowNextUpdater.startNowNextUpdating(mDataSource.getMetaData().getStationId(), mDataSource.getUniqueIdentifier());
		}
		else {
			startRememberingPositionRunnable();
		}
		mStatsWrapper.trackAVPlayEvent(getCurrentPositionInSeconds());
	}


	private void onMediaPlaybackStopped() {
		// Basic mode removes the foreground notification; rich mode keeps the service foregrounded
		// and rebuilds the notification to show the stopped state.
		if (mUseBasicNotifications) {
			stopForeground(true);
		}

		updateForegroundService();
		mNowPlayingUpdater.stopNowPlayingUpdating();
		mNowNextUpdater.stopNowNextUpdating();
		// An on-demand stop counts as a pause in stats, a live one as a stop.
		if (mDataSource != null && mDataSource.getMetaData().isOnDemand()) {
			mStatsWrapper.trackAVPauseEvent(getCurrentPositionInSeconds());
		}
		else {
			mStatsWrapper.trackAVStopEvent(getCurrentPositionInSeconds());
		}
		// The isHeld checks here and in onMediaPlaybackStarting keep acquire and release paired,
		// since releasing a reference-counted WifiLock that is not held throws.
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
		stopRememberingPositionRunnable();
	}

	private int getCurrentPositionInSeconds() {
		// Integer division truncates, e.g. 59,999 ms gives 59.
		return getCurrentPosition() / 1000;
	}

	private void onMediaPlaybackStarting(PlaybackState previousState) {
		// Entering buffering always puts the service in the foreground, in basic mode too.
		startForegroundService();
		Log.d(TAG, "playback starting, previous state: " + previousState.name());
		// Buffering straight after PLAYING is a mid-play stall, so the position reached so far is
		// saved.
		if (previousState == PlaybackState.PLAYING) {
			rememberPlaybackPosition();
		}
		// The buffer event is skipped when resuming from pause, then mPaused is cleared so the
		// next resume is judged afresh.
		if (!mPaused) {
			mStatsWrapper.trackAVBufferEvent(getCurrentPositionInSeconds());
		}
		mPaused = false;
		if (!mWifiLock.isHeld()) {
			mWifiLock.acquire();
		}
	}

	public boolean isPlaying() {
		return (mMediaPlayer != null && mMediaPlayer.isPlaying());
	}

	/**
	 * Each known state is handled by the service before every external listener is told; states
	 * outside the switch are only relayed. In PLAYING the start handler runs before the remote
	 * control state and metadata are set.
	 */
	protected void onMediaPlayerStateChange(String playableId, PlaybackState newState, PlaybackState previousState) {
		switch (newState) {
		case IDLE:
			Log.d(TAG, "onMediaPlaybackStopped");
			mRemoteControlClientWrapper.setPlaybackState(RemoteControlClientWrapper.PLAYSTATE_STOPPED);
			updateWidgetsWithPlaybackState();
			onMediaPlaybackStopped();
			break;
		case PLAYING:
			Log.d(TAG, "onMediaPlayerPlaybackStarted");
			onMediaPlayerPlaybackStarted();
			mRemoteControlClientWrapper.setPlaybackState(RemoteControlClientWrapper.PLAYSTATE_PLAYING);
			updateWidgetsWithPlaybackState();
			mRemoteControlClientWrapper.editMetadata(mDataSource);
			break;
		case BUFFERING:
			Log.d(TAG, "onMediaPlaybackStarting");
			onMediaPlaybackStarting(previousState);
			mRemoteControlClientWrapper.setPlaybackState(RemoteControlClientWrapper.PLAYSTATE_BUFFERING);
			updateWidgetsWithPlaybackState();
			break;
		}
		for (PlaybackEventListener playbackListener : mPlaybackListeners) {
			playbackListener.onPlayerStateUpdated(playableId, newState, previousState);
		}
	}

	private void onMediaPlayerPlaybackComplete(String playableId) {
		Log.d(TAG, "onMediaPlayerPlaybackComplete: " + playableId);
		// seekTo(0) posts a write of position 0, and forgetPlaybackPosition posts its delete after
		// it on the same handler, so the finished item ends with no stored record.
		mStatsWrapper.trackAVEndEvent(getCurrentPositionInSeconds());
		stopRememberingPositionRunnable();
		stop();
		seekTo(0);
		forgetPlaybackPosition();
		stopForegroundService();
		for (PlaybackEventListener playbackListener : mPlaybackListeners) {
			playbackListener.onPlaybackComplete(playableId);
		}
	}

	private void onMediaPlayerError(String playableId) {
		// The position is saved before the saver is stopped; the error goes to stats with an empty
		// message, and the service stays in the foreground.
		rememberPlaybackPosition();
		stopRememberingPositionRunnable();
		mStatsWrapper.trackAVError(getCurrentPositionInSeconds(), "");
		for (PlaybackEventListener playbackListener : mPlaybackListeners) {
			playbackListener.onPlaybackError(playableId);
		}
		if (mUseBasicNotifications) {
			showPausedNotification();
		}
	}

	public void addPlaybackListener(PlaybackEventListener playbackListener) {
		// No duplicate check: a listener added twice is called twice, and each remove drops one
		// entry.
		mPlaybackListeners.add(playbackListener);
	}

	public void removePlaybackListener(PlaybackEventListener playbackListener) {
		mPlaybackListeners.remove(playbackListener);
	}

	public void clearPlaybackListeners() {
		mPlaybackListeners.clear();
	}

	/**
	 * Returns the last reported or set position, not a fresh reading from the player.
	 */
	public int getCurrentPosition() {
		return mReportedPositionMs;
	}

	public void seekTo(int milliseconds) {
		// The from-position is read before being overwritten; e.g. 30,500 ms to 90,000 ms is
		// tracked as a seek from 30 to 90 seconds.
		int fromSeconds = getCurrentPositionInSeconds();
		setReportedPosition(milliseconds);
		Log.d(TAG, "media player is seeking to: " + milliseconds);
		try {
			mMediaPlayer.seekTo(milliseconds);
		}
		catch (IllegalStateException e) {
			Log.e(TAG, "IllegalStateException calling seekTo()", e);
		}
		rememberPlaybackPosition(milliseconds, mDataSource.getUniqueIdentifier());
		int toSeconds = milliseconds / 1000;
		mStatsWrapper.trackAVSeekEvent(fromSeconds, toSeconds);
	}

	public Playable getDataSource() {
		return mDataSource;
	}

	public void setDataSource(Playable dataSource) {

		// With nothing playing, or a live stream, the outgoing item's position is not saved here.
		if (isPlaying() && mDataSource.getMetaData().isOnDemand()) {
			// only keep the position once past the configured minimum
			boolean shouldRememberCurrentPlaybackPosition = getCurrentPosition() > getResources().getInteger(R.integer.minStoredPlaybackPositionMillis);
			if (shouldRememberCurrentPlaybackPosition) {
				rememberPlaybackPosition(mDataSource.getUniqueIdentifier());
			}
		}
		stopRememberingPositionRunnable();
		mDataSource = dataSource;
		final String playableId = mDataSource.getUniqueIdentifier();
		mNotificationBuilder = null;
		mDefaultBitmap = null;
		// A station id takes precedence; its logo loads asynchronously and arrives through
		// setDefaultBitmap, while a downloaded podcast's image is decoded synchronously from the
		// path returned by getImageUrl.
		if (mDataSource.getMetaData().getStationId() != null) {
			StationImageFetcher fetcher = new StationImageFetcher(getApplicationContext());
			fetcher.loadStationImage(mDataSource.getMetaData().getStationId(), "notification-logo", new StationImageFetcher.OnStationImageLoadedListener() {
				@Override
				public void onStationImageLoaded(Bitmap bitmap) {
					setDefaultBitmap(bitmap);
				}
			});
		}
		else if (mDataSource instanceof DownloadedPodcastPlayable) {
			try {
				DownloadedPodcastPlayable downloadedPodcastPlayable = (DownloadedPodcastPlayable)mDataSource;
				Bitmap bitmap = BitmapFactory.decodeFile(downloadedPodcastPlayable.getImageUrl());
				if (bitmap != null) {
					mDefaultBitmap  = bitmap;
				}
			}
			catch (Exception e) {
				Log.e(TAG, "error getting downloaded podcast image", e);
			}
		}
		// Without a player the source is held only here; both play paths call createMediaPlayer
		// first so the player receives it.
		if (mMediaPlayer != null) {
			mMediaPlayer.setDataSource(dataSource);
			mMediaPlayer.stop();
		}
		Log.d(TAG, "setting data source for PlayerService: " + dataSource.getUniqueIdentifier() + ", " + dataSource.getName());
		final IstatsUpdater.PositionProvider posProvider = new IstatsUpdater.PositionProvider() {
			@Override public int getCurrentPosition() {return mReportedPositionMs;}
		};
		// Still reports the outgoing item's position, since the reported position is reset only
		// below.
		mStatsWrapper.trackAVStopEvent(getCurrentPositionInSeconds());
		// Cleared so the previous item's stored duration cannot leak into getDuration.
		mStoredDurationMs = 0;

		if (mDataSource.getMetaData().isOnDemand()) {
			PlaybackPosition position = retrieveStoredPosition(mDataSource.getUniqueIdentifier());
			if (position != null) {
				setReportedPosition(position.getPosition());
				mStoredDurationMs  = position.getDuration();
				// Let listeners show the stored position straight away.
				for (PlaybackEventListener listener: mPlaybackListeners) {
					listener.onPositionUpdate(playableId, mReportedPositionMs, mStoredDurationMs);
				}

			}
			else{
				setReportedPosition(0);
			}
		}
		else{
			setReportedPosition(0);
		}

		mStatsWrapper.updateMediaSource(dataSource);
		// mStoredDurationMs is set above first, so before the player knows the length a stored
		// 1,800,000 ms gives 1800 seconds.
		if (mDataSource.getMetaData().isOnDemand()) {
			mStatsWrapper.setDuration(getDurationInSeconds());
		}
		else {
			mStatsWrapper.setDuration(0);
		}
		// The provider reads mReportedPositionMs whenever stats ask, not the value at this moment.
		mStatsWrapper.setPositionProvider(posProvider);
		updateForegroundService();
	}

	private int getDurationInSeconds() {
		return (int)(getDuration() / 1000);
	}

	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			PlayerService.this.onAudioFocusChange(focusChange);
		}
	};


	private PlaybackEventListener mInternalEventListener = new PlaybackEventListener() {

		@Override
		public void onPlayerStateUpdated(String playableId, PlaybackState newState, PlaybackState oldState) {
			PlayerService.this.onMediaPlayerStateChange(playableId, newState, oldState);
		}

		@Override
		public void onPlaybackComplete(String playableId) {
			PlayerService.this.onMediaPlayerPlaybackComplete(playableId);
		}

		@Override
		public void onPositionUpdate(String playableId, int positionMs, int durationMs) {
            setReportedPosition(positionMs);
            setReportedDuration(durationMs);
			for (PlaybackEventListener listener : mPlaybackListeners) {
				listener.onPositionUpdate(playableId, positionMs, durationMs);
			}
		}

		@Override
		public void onPlaybackError(String playableId) {
			PlayerService.this.onMediaPlayerError(playableId);
		}

	};

	/**
	 * Transient gains do nothing. Permanent loss saves on-demand positions and unregisters the
	 * lock-screen controls until the next granted play or gain; transient loss saves but keeps
	 * them; duckable loss only tells the wrapper.
	 */
	private void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			mMediaPlayer.onAudioFocusGained();
			registerRemoteClientControl();
			break;
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			break;
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			mMediaPlayer.onAudioFocusLoss();
			if (mDataSource != null && mDataSource.getMetaData().isOnDemand()) {
				rememberPlaybackPosition();
			}
			unregisterRemoteClientControl();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			mMediaPlayer.onAudioFocusLossTransient();
			if (mDataSource != null && mDataSource.getMetaData().isOnDemand()) {
				rememberPlaybackPosition();
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			mMediaPlayer.onAudioFocusLossTransientCanDuck();
			break;
		default:
			break;
		}
	}

	private void resetAndStopForegroundService() {
		stopForegroundService();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}

	public void setVolume(float volume) {
		Log.d(TAG, "setting volume to: " + volume);
		mMediaPlayer.setVolume(volume);
	}

	/**
	 * Falls back to the stored duration when the player reports zero or less, e.g. before it has
	 * prepared.
	 */
	public int getDuration() {
		int duration =  mMediaPlayer.getDuration();
		if (duration <= 0) {
			duration = mStoredDurationMs;
		}
		return duration;
	}

	public PlaybackState getPlayerState() {
		return mMediaPlayer.getState();
	}

	public int getAudioSessionId() {
		return mMediaPlayer.getAudioSessionId();
	}

	private class NoisyAudioStreamReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				if (mMediaPlayer != null) {
					// Only playing or buffering items react: on-demand ones pause to keep their
					// place, live ones stop.
					switch (mMediaPlayer.getState()) {
					case PLAYING:
					case BUFFERING:
						if (mDataSource.getMetaData().isOnDemand()) {
							pause();
						}
						else {
							stop();
						}
					default:
						break;
					}
				}
			}
		}
	}

	private void registerRemoteClientControl() {
		Log.d(TAG, "registerRemoteClientControl()");
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Both are registered on each granted play and each focus gain.
		audioManager.registerMediaButtonEventReceiver(mEventReceiverComponentName);
		audioManager.registerRemoteControlClient(mRemoteControlClientWrapper);
	}

	private void unregisterRemoteClientControl() {
		Log.d(TAG, "unregisterRemoteClientControl()");
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.unregisterMediaButtonEventReceiver(mEventReceiverComponentName);
		audioManager.unregisterRemoteControlClient(mRemoteControlClientWrapper);
	}

	public void updateWidgetsWithPlaybackState() {
		// Only live streams report their station and real state; on-demand items, or no player or
		// source, always report stopped with a null station.
		if (mMediaPlayer != null && mDataSource != null && ! mDataSource.getMetaData().isOnDemand()) {
			PlaybackState playbackState = mMediaPlayer.getState();
			if (playbackState != null) {
				String event = "playback_stopped";
				switch (playbackState) {
				case IDLE:
					event = "playback_stopped";
					break;
				case PLAYING:
					event = "playback_playing";
					// On PLAYING the now-playing updater is also asked to resend the current
					// track.
					mNowPlayingUpdater.sendCurrentTrack();
					break;
				case BUFFERING:
					event = "playback_buffering";
					break;
				}
				sendWidgetPlaybackEventBroadcast(mDataSource.getMetaData().getStationId(), event);
			}
			else {
				sendWidgetPlaybackEventBroadcast(null, "playback_stopped");
			}
		}
		else {
			sendWidgetPlaybackEventBroadcast(null, "playback_stopped");
		}
	}

	private void sendWidgetPlaybackEventBroadcast(String stationId, String event) {
		Log.d(TAG, "sendWidgetPlaybackEventBroadcast: " + stationId + ", " + event);
		Intent intent = new Intent();
		intent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.PLAYBACK_EVENT");
		// Explicit intent, delivered only to MyRadioStationWidgetProvider.
		intent.setClass(getApplicationContext(), MyRadioStationWidgetProvider.class);
		intent.putExtra("stationId", stationId);
		intent.putExtra("playback_event", event);
		sendBroadcast(intent);
	}

	public final class PlayerServiceBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	public void setDefaultBitmap(Bitmap bitmap) {
		// Called from the station image callback, possibly after the source changed, and refreshes
		// the notification.
		mDefaultBitmap = bitmap;
		updateForegroundService();
	}

	private Runnable mRememberPositionRunnable = new Runnable() {

		@Override
		public void run() {
			rememberPlaybackPosition();
			// Reschedules itself every 10 s until removed from the handler.
			mHandler.postDelayed(this, REMEMBER_POSITION_INTERVAL_MS);
		}
	};
	private Track mCurrentTrack = null;
	private Bitmap mDefaultBitmap = null;
	private Bitmap mTrackBitmap = null;
	private Episode mCurrentEpisode = null;
	private DownloadNotificationController mDownloadNotificationController;

	private void startRememberingPositionRunnable() {
		// Removing first keeps at most one save chain running.
		mHandler.removeCallbacks(mRememberPositionRunnable);
		mHandler.postDelayed(mRememberPositionRunnable, REMEMBER_POSITION_INTERVAL_MS);
	}

	private void stopRememberingPositionRunnable() {
		mHandler.removeCallbacks(mRememberPositionRunnable);
	}

	private void showPausedNotification() {
		if (mNotificationIntent != null) {
			Intent intent = mNotificationIntent;
			// The flag is put on the same Intent object held in mNotificationIntent, so it stays
			// there for later pending intents built from that field.
			intent.putExtra("pause_notification", true);

			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			String paused = getString(R.string.paused);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
			.setAutoCancel(true)
			.setContentText(mDataSource.getName())
			.setContentTitle(paused)
			.setContentIntent(pendingIntent)
			.setOngoing(false)
			.setSmallIcon(R.drawable.icon_pause_notifications)
			.setTicker(paused)
			.setWhen(System.currentTimeMillis());
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 4 keeps this separate from the foreground notification (id 1); it auto-cancels on
			// tap and can be swiped away.
			notificationManager.notify(4, notificationBuilder.build());
		}
	}

	private void dismissPausedNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(4);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(TAG, "onTaskRemoved()");
		// Runs when the app's task is removed from recents: widgets are told and playback and the
		// foreground notification stop.
		notifyWidgetsTaskRemoved();
		stopPlaybackAndForegroundedService();
		super.onTaskRemoved(rootIntent);
	}

	private void notifyWidgetsTaskRemoved() {
		Log.d(TAG, "notifyWidgetsTaskRemoved()");
		Intent intent = new Intent();
		intent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.PLAYBACK_EVENT");
		intent.setClass(getApplicationContext(), MyRadioStationWidgetProvider.class);
		String nullStirng = null;
		intent.putExtra("stationId", nullStirng);
		intent.putExtra("playback_event", "playback_stopped");
		// The stopped event is sent 500 ms later through an ELAPSED_REALTIME alarm, which does not
		// wake the device; the cast-free null String keeps putExtra on its String overload.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		new ExactAlarmManagerCompat(getApplicationContext()).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500, pi);
	}
}
