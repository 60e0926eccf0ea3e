/*
 * Runs audio playback as an Android started service. Callers use the static factory and start
 * methods below to send an Intent with an action string and extras. onStartCommand waits for
 * config startup and then routes the action to the playback manager. Initialisation runs once,
 * after config is ready, and wires up the playback manager, the live programme and now-playing
 * helpers, the notification wrapper, the media session, the cast listener and the play queue
 * listeners. The playback manager reports back through MyServiceCallback, which tracks the
 * broadcast mode and ids. Loaded text and images come back through
 * MyNotificationAndLockScreenView, which forwards them to the notification and the media session.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.ServiceCompat;
import android.support.v4.content.ContextCompat;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSchedulerProvider;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;
import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigStartupController;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiManager;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskDispatcher;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.lookup.ClientLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ConfigLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.PlayQueueLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.PlaybackLookup;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.OnLiveProgrammeChangedListener;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.OnNowPlayingTrackChangedListener;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.remote.MediaSessionControllerImpl;
import uk.co.quarator.android.iplayerradiov2.playback.remote.NotificationAndLockScreenContentAccessor;
import uk.co.quarator.android.iplayerradiov2.playback.remote.NotificationAndLockScreenContentReceiver;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.BroadcastMode;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.ICSNotificationConstructor;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.JellyBeanNotificationConstructor;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.NotificationConstructor;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.NotificationMode;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.NotificationStateWrapper;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.QueueClearedListener;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.QueueItemChangedListener;
import uk.co.quarator.android.iplayerradiov2.playback2.PlaybackGuard;
import uk.co.quarator.android.iplayerradiov2.playback2.PlaybackCheck.StreamException;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.widget.WidgetAnalytics;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.cast.ConnectionListener;

/**
 * Most fields below stay null until initialise runs from a config startup callback. Code reached
 * before that, such as the first onStartCommand, must cope with them being unset.
 */
public final class PlayerService extends Service {
	private static final String TAG = PlayerService.class.getCanonicalName();

	/**
	 * Sent from the notification's close control. Besides stopping and clearing, it also
	 * disconnects the cast controller.
	 */
	private static final String CLOSE_FROM_NOTIFICATION_ACTION = "close_from_notification";

	/**
	 * Action values. Both getNotificationMode and checkForPlaybackCommands switch on these, so a
	 * new action needs a case in both. Otherwise it gets the LIVE notification default and no
	 * command runs.
	 */
	private static final String STOP_ACTION = "stop";
	private static final String PLAY_PAUSE_ACTION = "play_pause";
	private static final String STOP_AND_CLEAR_NOTIFICATION_ACTION = "stop_and_clear";
	private static final String SEEK_BACK_ACTION = "back";
	private static final String SEEK_FORWARD_ACTION = "forward";
	private static final String PLAY_LIVE_ACTION = "play_live_station";
	private static final String PLAY_LIVE_STATION_ID = "play_live_station_id";
	private static final String SOURCE_WIDGET = "source_widget";
	private static final String INTENT_SOURCE = "source";
	private static final String PLAY_ON_DEMAND_ACTION = "play_on_demand";
	private static final String PLAY_PODCAST_ACTION = "play_podcast";
	private static final String PLAY_VIDEO_REMOTELY_ACTION = "play_video_remotely";
	private static final String PLAY_CURRENT_QUEUE = "play_current_queue";
	/**
	 * Step passed unchanged to both seek calls, so notification back and forward move by the same
	 * amount, in whatever unit the playback manager's seek methods take.
	 */
	private static final int NOTIFICATION_SEEK_OFFSET = 20000;
	private static final String REMOTE_METADATA_UPDATE_ACTION_LIVE = "metadata_update_live";
	private static final String REMOTE_METADATA_UPDATE_ACTION_ON_DEMAND = "metadata_update_ondemand";
	private static final String REMOTE_METADATA_UPDATE_ACTION_PODCAST = "metadata_update_podcast";
	private static final String SEEK_PREVIOUS_ACTION = "seek_previous";
	private static final String SEEK_NEXT_ACTION = "seek_next";

	/**
	 * Extra keys for play and metadata intents. The static factories write them and the
	 * on...Action handlers read them, so both sides must change together.
	 */
	private static final String PLAY_INTENT_PROGRAMME_ID = "programme_id";
	private static final String PLAY_INTENT_VPID = "vpid";
	private static final String PLAY_INTENT_PARENTALGUIDANCE = "pg";
	private static final String PLAY_INTENT_TLEC = "tlec";
	private static final String PLAY_INTENT_PODCAST_ID = "podcast_id";
	private static final String PLAY_INTENT_PODCAST_SERIES_ID = "podcast_series_id";


	/**
	 * Boolean extra. When true, checkForPlaybackCommands leaves a running alarm alone, so the
	 * alarm's own play command does not dismiss it.
	 */
	private static final String SKIP_ALARM_PLAYBACK_STOPPED = "skip_stop_alarm";
	/**
	 * Boolean extra set by the play/pause-with-MSI and widget play factories. When true and the
	 * MSI manager reports mandatory, the command is replaced by opening the home view and stopping
	 * the service.
	 */
	private static final String CHECK_MSI_INTENT = "check_msi";

	/**
	 * Dispatcher that runs tasks placed on taskQueue. onCreate registers the queue as a source and
	 * stopTaskQueue removes it in onDestroy.
	 */
	private TaskDispatcher taskConsumer;
	private TaskBuffer taskQueue;

	private final OnLiveProgrammeChangedListener liveStationChangeListener = new MyOnLiveProgrammeChangedListener();
	/**
	 * A single callback instance, handed to the playback manager in initialise. It also holds the
	 * current broadcast mode and ids, so the queue listener calls it directly to keep the ids in
	 * step.
	 */
	private final PlaybackManager.ServiceCallback serviceCallback = new MyServiceCallback();

	private final OnNowPlayingTrackChangedListener onNowPlayingTrackChangedListener = new MyOnNowPlayingTrackChangedListener();

	/**
	 * Field initialisers run in textual order, so the listeners declared above are already
	 * assigned when passed here. Moving these two lines above them would hand the helpers null.
	 */
	private final LiveProgrammeUpdateServiceHelper liveProgrammeUpdateServiceHelper = new LiveProgrammeUpdateServiceHelper(this, liveStationChangeListener);
	private final NowPlayingTrackServiceHelper nowPlayingTrackServiceHelper = new NowPlayingTrackServiceHelper(this, onNowPlayingTrackChangedListener);

	private PlaybackManager playbackManager;
	private WidgetAnalytics widgetStatsMessageHelper;
	private NotificationStateWrapper notificationStateWrapper;
	private NotificationAndLockScreenContentAccessor notificationAndLockScreenContentAccessor;
	private MediaSessionControllerImpl mediaSessionController;

	private CastController castDeviceManager;
	private PlayQueue playQueue;

	/**
	 * Gate for config startup. onCreate and onStartCommand both call start, and initialise is
	 * reached only through its callback.
	 */
	private ConfigStartupController getConfigServiceHelper;

	private QueueItemChangedListener playQueueChangedListener;
	private QueueClearedListener playQueueClearedListener;

	/**
	 * Forwards now-playing check requests to the outer service, which passes them to the content
	 * accessor.
	 */
	private class MyOnNowPlayingTrackChangedListener implements OnNowPlayingTrackChangedListener {

		@Override
		public void onNowPlayingTrackCheckRequired() {
			PlayerService.this.onNowPlayingTrackCheckRequired();
		}
	}

	/**
	 * Registered with the cast controller in initialise and removed in onDestroy.
	 */
	private final ConnectionListener castConnectionListener = new MyBBCCastConnectionListener();

	/**
	 * The task queue is set up first because the config startup controller is given taskQueue. The
	 * queue listeners are created here but only attached to the play queue in initialise.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.taskConsumer = this.getTaskConsumer();
		this.taskQueue = new TaskBuffer();
		this.taskConsumer.addSource(this.taskQueue);

		// Runs when the queue's current item changes. It reloads notification content for the new
		// playable and lets serviceCallback record its podcast or programme id. It then clears the
		// cast label and sets the previous/next buttons from the queue.
		playQueueChangedListener = new QueueItemChangedListener() {

			@Override
			public void onPlayQueueItemChanged() {
				Playable currentPlayable = playQueue.getCurrentPlayable();
				notificationAndLockScreenContentAccessor.onPlayQueueItemChanged(currentPlayable);
				serviceCallback.onPlayQueueUpdated(currentPlayable);
				notificationStateWrapper.clearCastingToDevice();
				notificationStateWrapper.setPreviousAndNextButtonState(playQueue.hasPreviousItem(), playQueue.hasNextItem());
			}
		};

		// A cleared queue turns both the previous and next controls off.
		playQueueClearedListener = new QueueClearedListener() {

			@Override
			public void onQueueCleared() {
				notificationAndLockScreenContentAccessor.setPreviousAndNextState(false, false);
			}
		};

		ModelServices modelServices = ((BBCiPlayerRadioApp) getApplication()).getModelServices();
		ConfigServices configServices = modelServices.getConfigServices();
		getConfigServiceHelper = new ConfigStartupController(configServices, this, taskQueue);
		// A failure here is ignored. The start call in onStartCommand handles failure by stopping
		// the service.
		getConfigServiceHelper.start(new ConfigStartupController.StartupCallback() {
			@Override
			public void initialise() {
				PlayerService.this.initialise();
			}

			@Override
			public void failed() {
			}
		});
	}

	/**
	 * Drops foreground status with its notification removed, then ends the service. Used when
	 * config fails or the MSI check sends the user to the home view.
	 */
	private void stopForegroundServiceAndRemoveNotification() {
		ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
		stopSelf();
	}

	/**
	 * Set once initialise has wired everything, so later config callbacks from onCreate or
	 * onStartCommand do not wire a second time.
	 */
	private boolean initialised;

	/**
	 * notificationStateWrapper and mediaSessionController must exist before
	 * updateNotificationAndLockScreenChromeCastState runs, because it uses both. The flag is set
	 * before the play queue is resolved, so the queue listeners are attached after initialised is
	 * already true.
	 */
	private void initialise() {
		if (!initialised) {
			playbackManager = BBCiPlayerRadioApp.playbackServiceFrom(this).getManager();
			// From here on, playback events reach MyServiceCallback.
			playbackManager.onServiceCreated(serviceCallback);
			liveProgrammeUpdateServiceHelper.onCreate();
			nowPlayingTrackServiceHelper.onCreate();
			notificationAndLockScreenContentAccessor = new NotificationAndLockScreenContentAccessor(getModelServices(), taskQueue, new MyNotificationAndLockScreenView());
			mediaSessionController = new MediaSessionControllerImpl(getApplicationContext());
			notificationStateWrapper = createNotificationStateWrapper();
			widgetStatsMessageHelper = WidgetAnalytics.getInstance(getApplicationContext());
			this.castDeviceManager = PlaybackLookup.resolvePlayback(this);
			castDeviceManager.addConnectionListener(castConnectionListener);
			updateNotificationAndLockScreenChromeCastState();

			initialised = true;

			playQueue = PlayQueueLookup.resolvePlayQueue(this);
			playQueue.addQueueItemChangedListener(playQueueChangedListener);
			playQueue.addQueueClearedListener(playQueueClearedListener);
		}
	}

	/**
	 * When PlaybackGuard allows streaming for the current cast controller and playback manager,
	 * shows the cast label on the notification and marks the media session as connected. Otherwise
	 * it clears both. Called after most playback state changes so the cast display stays current.
	 */
	private void updateNotificationAndLockScreenChromeCastState() {
		if (PlaybackGuard.isStreamAllowed(castDeviceManager, playbackManager)) {
			String chromeCastDeviceName = getChromeCastDeviceName();
			notificationStateWrapper.setCastingToCastDevice(chromeCastDeviceName);
			mediaSessionController.setConnectedToCastDevice(chromeCastDeviceName);
		} else {
			notificationStateWrapper.clearCastingToDevice();
			mediaSessionController.setDisconnectedFromCastDevice();
		}
	}

	private void onChromeCastConnected() {
		updateNotificationAndLockScreenChromeCastState();
	}

	private void onChromeCastDisconnected() {
		updateNotificationAndLockScreenChromeCastState();
	}

	private class MyBBCCastConnectionListener implements ConnectionListener {

		@Override
		public void onConnected() {

			onChromeCastConnected();
		}

		@Override
		public void onDisconnected() {
			onChromeCastDisconnected();
		}
	}

	private class MyOnLiveProgrammeChangedListener implements OnLiveProgrammeChangedListener {

		@Override
		public void onStationProgrammeChangedAndNetworkRequestAllowed() {
			PlayerService.this.onStationProgrammeChangedAndNetworkRequestAllowed();
		}

		@Override
		public void onStationProgrammeChangedAndNetworkRequestDisallowed() {
			//do nothing
		}
	}

	/**
	 * Returns the cast controller's getStreamUrl value. If that throws StreamException, it logs
	 * the error and returns the empty string it started with, so callers always get a
	 * non-exception result.
	 */
	private String getChromeCastDeviceName() {
		String deviceName = "";
		try {
			deviceName = castDeviceManager.getStreamUrl();
		} catch (StreamException e) {
			Logger.error(TAG, "Could not get cast device name when connected", e);
		}
		return deviceName;
	}

	/**
	 * Undoes the registrations made in initialise and onCreate: the playback manager, both
	 * helpers, the task source, the cast listener and both queue listeners.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		playbackManager.onServiceDestroyed();
		liveProgrammeUpdateServiceHelper.onDestroy();
		nowPlayingTrackServiceHelper.onDestroy();
		stopTaskQueue();

		castDeviceManager.removeConnectionListener(castConnectionListener);

		playQueue.removeQueueItemChangedListener(playQueueChangedListener);
		playQueue.removeQueueClearedListener(playQueueClearedListener);
	}

	/**
	 * The casting label is read from resources once here and kept by the wrapper.
	 */
	private NotificationStateWrapper createNotificationStateWrapper() {
		String castingToLabel = getString(R.string.casting_to_notification);
		NotificationConstructor notificationConstructor = createNotificationConstructor();
		NotificationStateWrapper.NotificationDisplayer notificationDisplayer = new MyNotificationDisplayer();
		return new NotificationStateWrapper(notificationConstructor, notificationDisplayer, castingToLabel);
	}

	/**
	 * SDK level 16 is the cutoff. For example, SDK 15 gets the ICS constructor, and SDK 16 or
	 * later gets the Jelly Bean one.
	 */
	private NotificationConstructor createNotificationConstructor() {
		NotificationConstructor notificationConstructor;
		if (Build.VERSION.SDK_INT < 16) {
			notificationConstructor = new ICSNotificationConstructor(getApplicationContext());
		} else {
			notificationConstructor = new JellyBeanNotificationConstructor(getApplicationContext());
		}
		return notificationConstructor;
	}

	/**
	 * Maps notification state onto service state. Playing makes the service foreground, paused
	 * keeps the notification while leaving foreground, and dismiss removes both. All three use
	 * notification id 1, so they act on the same notification entry.
	 */
	private class MyNotificationDisplayer implements NotificationStateWrapper.NotificationDisplayer {


		private final NotificationManager mNotificationManager;

		public MyNotificationDisplayer() {
			mNotificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		}

		@Override
		public void showPlayingNotification(Notification notification) {
			notificationAndLockScreenContentAccessor.setNotificationVisible(true);
			// startForeground both posts the notification under id 1 and marks the service as
			// foreground while playing.
			PlayerService.this.startForeground(1, notification);
		}

		@Override
		public void showPausedNotification(Notification notification) {
			// stopForeground(false) leaves the notification showing. notify then replaces its
			// content with the paused version under the same id.
			stopForeground(false);
			notificationAndLockScreenContentAccessor.setNotificationVisible(true);
			mNotificationManager.notify(1, notification);
		}

		@Override
		public void dismissNotification() {
			// stopForeground(true) removes the foreground notification. The explicit cancel also
			// removes id 1 if it had been posted through notify while paused.
			PlayerService.this.stopForeground(true);
			notificationAndLockScreenContentAccessor.setNotificationVisible(false);
			mNotificationManager.cancel(1);
		}
	}

	/**
	 * Chooses the notification mode for an incoming action before the action runs. Play and
	 * metadata actions map directly. Transport actions (play/pause, seek, previous/next, play
	 * queue) follow the type of the queue's current item. For example, SEEK_NEXT with a PODCAST
	 * item gives PODCAST. No queue, no current item, live actions and unknown actions all give
	 * LIVE.
	 */
	private NotificationMode getNotificationMode(String intentAction) {
		NotificationMode mode;

		switch (intentAction) {
			case PLAY_PODCAST_ACTION:
			case REMOTE_METADATA_UPDATE_ACTION_PODCAST:
				mode = NotificationMode.PODCAST;
				break;
			case PLAY_ON_DEMAND_ACTION:
			case PLAY_VIDEO_REMOTELY_ACTION:
			case REMOTE_METADATA_UPDATE_ACTION_ON_DEMAND:
				mode = NotificationMode.ON_DEMAND;
				break;
			case PLAY_PAUSE_ACTION:
			case PLAY_CURRENT_QUEUE:
			case SEEK_BACK_ACTION:
			case SEEK_FORWARD_ACTION:
			case SEEK_PREVIOUS_ACTION:
			case SEEK_NEXT_ACTION:
				//look at queue

				if (playQueue != null && playQueue.hasCurrentItem()) {
					Playable current = playQueue.getCurrentPlayable();
					switch (current.getType()) {
						case ON_DEMAND:
							mode = NotificationMode.ON_DEMAND;
							break;
						case PODCAST:
							mode = NotificationMode.PODCAST;
							break;
						// Any item type other than ON_DEMAND or PODCAST is shown as live.
						default:
							mode = NotificationMode.LIVE;
							break;
					}
				} else {
					mode = NotificationMode.LIVE;
				}

				break;

			case PLAY_LIVE_ACTION:
			default:
				mode = NotificationMode.LIVE;
				break;

		}
		return mode;
	}

	/**
	 * The notification mode is set first, and only when initialise has already built the wrapper.
	 * A first start before config is ready skips it. The command itself runs in the config
	 * callback. START_NOT_STICKY tells the system not to recreate the service after killing it
	 * unless start requests are pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (notificationStateWrapper != null && intent != null && intent.getAction() != null) {
			NotificationMode mode = getNotificationMode(intent.getAction());
			notificationStateWrapper.onServiceStarted(mode);
		}

		// The callback captures the intent. If the MSI check is requested and MSI is mandatory,
		// the home view opens and the service stops without running the command. A config failure
		// also stops the service.
		getConfigServiceHelper.start(new ConfigStartupController.StartupCallback() {
			@Override
			public void initialise() {
				PlayerService.this.initialise();
				MsiManager msiManager = ConfigLookup.resolveConfig(getApplicationContext());
				if (commandRequiresMsiCheck(intent) && msiManager.isMandatory()) {
					MainActivity.startHomeView(getApplicationContext(), "", "", true);
					stopForegroundServiceAndRemoveNotification();
				} else {
					checkForPlaybackCommands(intent);
				}
			}

			@Override
			public void failed() {
				stopForegroundServiceAndRemoveNotification();
			}
		});

		return START_NOT_STICKY;
	}

	/**
	 * A missing CHECK_MSI_INTENT extra counts as false.
	 */
	private boolean commandRequiresMsiCheck(Intent intent) {
		return intent.getBooleanExtra(CHECK_MSI_INTENT, false);
	}

	/**
	 * Dispatches one action to the playback manager. A null intent or action does nothing. Unless
	 * SKIP_ALARM_PLAYBACK_STOPPED is true, any action first dismisses the scheduler's alarm. So a
	 * command from the notification or widget ends a running alarm, but the alarm's own play
	 * intent does not. Unknown actions are ignored.
	 */
	private void checkForPlaybackCommands(Intent intent) {
		if (intent != null && intent.getAction() != null) {

			boolean skipAlarmStop = intent.getBooleanExtra(SKIP_ALARM_PLAYBACK_STOPPED, false);
			if (!skipAlarmStop) {
				//Any command stops a running alarm unless told to skip it
				AlarmSchedulerProvider.getScheduler(this).dismiss();
			}

			String stringExtra = intent.getAction();

			switch (stringExtra) {

				case CLOSE_FROM_NOTIFICATION_ACTION:
					onCloseFromNotificationAction(intent);
					break;
				case STOP_AND_CLEAR_NOTIFICATION_ACTION:
					onStopAndClearNotificationAction(intent);
					break;
				// sendStopStat reads the currently playing item, so it runs before stopAllMedia.
				case STOP_ACTION:
					sendStopStat(intent);
					playbackManager.stopAllMedia();
					break;
				case PLAY_PAUSE_ACTION:
					playbackManager.togglePlayPause();
					break;
				case SEEK_BACK_ACTION:
					// Both seeks use the same NOTIFICATION_SEEK_OFFSET step.
					playbackManager.seekBackFromCurrentPosition(NOTIFICATION_SEEK_OFFSET);
					break;
				case SEEK_FORWARD_ACTION:
					playbackManager.seekForwardFromCurrentPosition(NOTIFICATION_SEEK_OFFSET);
					break;
				case PLAY_LIVE_ACTION:
					onPlayLiveAction(intent);
					break;
				case PLAY_ON_DEMAND_ACTION:
					onPlayOnDemandAction(intent);
					break;
				case PLAY_VIDEO_REMOTELY_ACTION:
					onPlayVideoRemotelyAction(intent);
					break;
				case PLAY_PODCAST_ACTION:
					onPlayPodcastAction(intent);
					break;
				case REMOTE_METADATA_UPDATE_ACTION_LIVE:
					onRemoteMetadataUpdateActionLive(intent);
					break;
				case REMOTE_METADATA_UPDATE_ACTION_ON_DEMAND:
					onRemoteMetadataUpdateActionOnDemand(intent);
					break;
				case REMOTE_METADATA_UPDATE_ACTION_PODCAST:
					onRemoteMetadataUpdateActionPodcast(intent);
					break;
				// The notification switches to its on-demand state before the queue moves, for
				// both previous and next.
				case SEEK_PREVIOUS_ACTION:
					notificationStateWrapper.onPlayOnDemandRequested();
					playbackManager.moveToPreviousItemInQueue();
					break;
				case SEEK_NEXT_ACTION:
					notificationStateWrapper.onPlayOnDemandRequested();
					playbackManager.moveToNextItemInQueue();
					break;
				case PLAY_CURRENT_QUEUE:
					onPlayCurrentQueue();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Unlike onPlayPodcastAction, this does not call playPodcast. It only reports a podcast
	 * playable and its series id through onRemotePodcastPlayableUpdated.
	 */
	private void onRemoteMetadataUpdateActionPodcast(Intent intent) {
		String podcastId = intent.getStringExtra(PLAY_INTENT_PODCAST_ID);
		String podcastSeriesId = intent.getStringExtra(PLAY_INTENT_PODCAST_SERIES_ID);
		Playable podcastPlayable = Playable.createPodcastPlayable(podcastId);
		playbackManager.onRemotePodcastPlayableUpdated(podcastPlayable, podcastSeriesId);
	}

	/**
	 * Builds an on-demand playable from the programme id and version id extras and reports it as a
	 * remote playable without starting playback.
	 */
	private void onRemoteMetadataUpdateActionOnDemand(Intent intent) {
		Playable onDemandPlayable = Playable.createOnDemandPlayable(new ProgrammeId(intent.getStringExtra(PLAY_INTENT_PROGRAMME_ID)), new ProgrammeVersionId(intent.getStringExtra(PLAY_INTENT_VPID)));
		playbackManager.onRemotePlayableUpdated(onDemandPlayable);
	}

	/**
	 * Builds a live playable from the station id extra and reports it the same way as the
	 * on-demand variant.
	 */
	private void onRemoteMetadataUpdateActionLive(Intent intent) {
		Playable playable = Playable.createLivePlayable(new StationId(intent.getStringExtra(PLAY_LIVE_STATION_ID)));
		playbackManager.onRemotePlayableUpdated(playable);
	}

	/**
	 * Records a stop stat only for widget intents, then stops all media and clears the
	 * notification.
	 */
	private void onStopAndClearNotificationAction(Intent intent) {
		sendStopStat(intent);
		playbackManager.stopAllMediaAndClearNotification();
	}

	/**
	 * Disconnects the cast controller first, then follows the stop-and-clear path.
	 */
	private void onCloseFromNotificationAction(Intent intent) {
		castDeviceManager.disconnect();
		onStopAndClearNotificationAction(intent);
	}

	/**
	 * Receives playback events from the playback manager and keeps the last broadcast mode and its
	 * id. The on...Called and onRemotePlayableChanged... methods set them, and
	 * onMediaPlaybackStarting reads them to choose which content to load. Mode starts as LIVE.
	 */
	private class MyServiceCallback implements PlaybackManager.ServiceCallback {

		private BroadcastMode broadcastMode = BroadcastMode.LIVE;
		private StationId stationId;
		private ProgrammeId programmeId;
		private String podcastId;

		/**
		 * Previous/next flags. onMediaPlaybackStarting recomputes them from the queue before
		 * pushing them to the content accessor.
		 */
		private boolean hasPrevious = false;
		private boolean hasNext = false;

		@Override
		public void onMediaPlaybackStarting(PlayableId playableId, PlaybackState newState, int durationMills) {
			mediaSessionController.onBuffering();
			notificationStateWrapper.setPlaybackState(newState);

			switch (broadcastMode) {

				case PODCAST:

					notificationAndLockScreenContentAccessor.onPodcastPlaybackStarting(podcastId);
					break;

				case LIVE:

					// Only used when no live station was recorded. The id is built from the
					// playable id's string, and it stays set so later LIVE starts reuse it until a
					// live play or remote change replaces it.
					if (stationId == null) {
						stationId = new StationId(playableId.stringValue());
					}
					notificationAndLockScreenContentAccessor.onLiveStationPlaybackStarting(stationId);
					startLiveHelpers(stationId);
					break;

				case ON_DEMAND:

					notificationAndLockScreenContentAccessor.onOnDemandPlaybackStarting(programmeId);
					break;
			}

			if (playbackManager.getQueue().getQueuedItems().size() > 1) {
				hasPrevious = true;
				hasNext = playbackManager.getQueue().hasNextItem();
			} else {
				hasPrevious = false;
				hasNext = false;
			}

			notificationAndLockScreenContentAccessor.setPreviousAndNextState(hasPrevious, hasNext);
			updateNotificationAndLockScreenChromeCastState();
		}

		@Override
		public void onRemotePlayableChangedLive(StationId stationIdent) {
			broadcastMode = BroadcastMode.LIVE;
			this.stationId = stationIdent;
			notificationAndLockScreenContentAccessor.onLiveStationPlaybackStarting(stationId);
			startLiveHelpers(stationIdent);
			updateNotificationAndLockScreenChromeCastState();
		}

		@Override
		public void onRemotePlayableChangedOnDemand(ProgrammeId programmeIdent) {
			broadcastMode = BroadcastMode.ON_DEMAND;
			this.programmeId = programmeIdent;
			notificationAndLockScreenContentAccessor.onOnDemandPlaybackStarting(programmeIdent);
			updateNotificationAndLockScreenChromeCastState();
		}

		@Override
		public void onRemotePlayableChangedPodcast(String podcastId) {
			broadcastMode = BroadcastMode.PODCAST;
			this.podcastId = podcastId;
			notificationAndLockScreenContentAccessor.onPodcastPlaybackStarting(podcastId);
			updateNotificationAndLockScreenChromeCastState();
		}

		@Override
		public void onAudioFocusGranted() {
		}

		@Override
		public void setPreviousAndNextState(boolean hasPrevious, boolean hasNext) {
			this.hasPrevious = hasPrevious;
			this.hasNext = hasNext;

		}

		/**
		 * Starts programme-change and now-playing tracking for the station. onMediaPlaybackStopped
		 * stops both helpers for the stopped playable.
		 */
		private void startLiveHelpers(StationId stationId) {
			liveProgrammeUpdateServiceHelper.onLiveStationPlaybackStarted(stationId);
			nowPlayingTrackServiceHelper.onLiveStationPlaybackStarted(stationId);
		}

		@Override
		public void onMediaPlaybackStarted(PlayableId playableId, PlaybackState newState, int durationMills) {

			mediaSessionController.onPlaying();

			notificationStateWrapper.setPlaybackState(newState);
			updateNotificationAndLockScreenChromeCastState();
		}

		@Override
		public void onMediaPlaybackStopped(PlayableId playableId, PlaybackState newState) {

			notificationAndLockScreenContentAccessor.onPlaybackStopped(playableId);
			liveProgrammeUpdateServiceHelper.onPlaybackStopped(playableId);
			nowPlayingTrackServiceHelper.onPlaybackStopped(playableId);

			mediaSessionController.onIdle();

			notificationStateWrapper.setPlaybackState(newState);
			updateNotificationAndLockScreenChromeCastState();

		}

		@Override
		public void clearNotifications() {
			notificationStateWrapper.clearNotification();
		}

		@Override
		public void onPlayLiveStationCalled(StationId stationIdent) {
			broadcastMode = BroadcastMode.LIVE;
			this.stationId = stationIdent;
		}

		@Override
		public void onPlayOnDemandCalled(ProgrammeId programmeIdent, ProgrammeVersionId vpidIdent) {
			broadcastMode = BroadcastMode.ON_DEMAND;
			this.programmeId = programmeIdent;
		}

		@Override
		public void onPlayPodcastCalled(String podcastId) {
			broadcastMode = BroadcastMode.PODCAST;
			this.podcastId = podcastId;
		}

		@Override
		public void stopSelf() {
			PlayerService.this.stopSelf();
		}

		@Override
		public void startSelf() {
			ContextCompat.startForegroundService(PlayerService.this, new Intent(PlayerService.this, PlayerService.class));
		}

		@Override
		public void onAudioFocusLost() {
			mediaSessionController.unregister();
		}

		@Override
		public void onMediaPlaybackComplete(PlayableId playableId) {
			notificationStateWrapper.onPlaybackComplete();
			updateNotificationAndLockScreenChromeCastState();
		}

		@Override
		public void onPlayQueueUpdated(Playable currentPlayable) {

			if (currentPlayable.isPodcast()) {
				podcastId = currentPlayable.getPodcastId();
			} else if (currentPlayable.isOnDemand()) {
				programmeId = currentPlayable.getProgrammeId();
			}
		}
	}

	/**
	 * Unlike the on-demand and live handlers, this asks the playback manager to play before
	 * notification content and state are updated.
	 */
	private void onPlayPodcastAction(Intent intent) {
		String podcastId = intent.getStringExtra(PLAY_INTENT_PODCAST_ID);
		playbackManager.playPodcast(podcastId);
		notificationAndLockScreenContentAccessor.onPodcastPlaybackStarting(podcastId);
		notificationStateWrapper.onPlayPodcastRequested();
	}

	/**
	 * Reads the ids from extras. Parental guidance defaults to true when its extra is missing.
	 * Notification content and state are set before playback is requested.
	 */
	private void onPlayOnDemandAction(Intent intent) {
		ProgrammeVersionId vpid = new ProgrammeVersionId(intent.getStringExtra(PLAY_INTENT_VPID));
		ProgrammeId programmeId = new ProgrammeId(intent.getStringExtra(PLAY_INTENT_PROGRAMME_ID));
		TlecId tlecId = new TlecId(intent.getStringExtra(PLAY_INTENT_TLEC));
		boolean parentalGuidanceStringExtra = intent.getBooleanExtra(PLAY_INTENT_PARENTALGUIDANCE, true);
		notificationAndLockScreenContentAccessor.onOnDemandPlaybackStarting(programmeId);
		notificationStateWrapper.onPlayOnDemandRequested();
		playbackManager.playOnDemand(tlecId, programmeId, vpid, parentalGuidanceStringExtra);
	}

	/**
	 * Uses the on-demand notification path, then asks the playback manager to play the programme
	 * version remotely.
	 */
	private void onPlayVideoRemotelyAction(Intent intent) {
		ProgrammeId programmeId = new ProgrammeId(intent.getStringExtra(PLAY_INTENT_PROGRAMME_ID));
		ProgrammeVersionId vpid = new ProgrammeVersionId(intent.getStringExtra(PLAY_INTENT_VPID));
		notificationAndLockScreenContentAccessor.onOnDemandPlaybackStarting(programmeId);
		notificationStateWrapper.onPlayOnDemandRequested();
		playbackManager.playVideoRemotely(programmeId, vpid);
	}

	/**
	 * Notification content and state go first, then the widget play stat, then playback of the
	 * station.
	 */
	private void onPlayLiveAction(Intent intent) {
		StationId stationId = new StationId(intent.getStringExtra(PLAY_LIVE_STATION_ID));
		notificationAndLockScreenContentAccessor.onLiveStationPlaybackStarting(stationId);
		notificationStateWrapper.onPlayLiveRequested();
		sendPlayStat(intent);
		playbackManager.playLiveStation(stationId);
	}

	/**
	 * With no current item in the queue there is nothing to play, so the service stops itself.
	 */
	private void onPlayCurrentQueue() {
		if (playQueue.hasCurrentItem()) {
			notificationStateWrapper.onPlayOnDemandRequested();
			playbackManager.playCurrentQueue();
		} else {
			stopSelf();
		}
	}

	/**
	 * Records a play only for widget intents, using the station id string from the extras.
	 */
	private void sendPlayStat(Intent intent) {
		if (isFromWidget(intent)) {
			String stationId = intent.getStringExtra(PLAY_LIVE_STATION_ID);
			widgetStatsMessageHelper.trackPlay(stationId);
		}
	}

	/**
	 * Records a pause for the playing item's id only for widget intents. If nothing is playing, no
	 * stat is sent.
	 */
	private void sendStopStat(Intent intent) {
		if (isFromWidget(intent)) {
			Playable currentPlayingItem = playbackManager.getCurrentPlayingItem();
			if (currentPlayingItem != null) {
				PlayableId playableId = currentPlayingItem.getPlayableId();
				widgetStatsMessageHelper.trackPause(playableId.stringValue());
			}
		}
	}

	/**
	 * Calling equals on the constant makes a missing source extra yield false.
	 */
	private boolean isFromWidget(Intent intent) {
		String source = intent.getStringExtra(INTENT_SOURCE);
		return SOURCE_WIDGET.equals(source);
	}

	/**
	 * The playback manager is told before the platform's own handling runs.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		playbackManager.onAppSwipedFromTaskSwitcher();
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Clients can only start this service. With a null binder, bind requests get no IBinder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		//no binder
		return null;
	}

	/**
	 * Gives a bound client the app's playback service.
	 */
	public final class PlayerServiceBinder extends Binder {
		/**
		 * Looks up the app-wide playback service through the outer service on each call.
		 */
		public PlaybackService getPlaybackService() {
			return BBCiPlayerRadioApp.playbackServiceFrom(PlayerService.this);
		}
	}

	/**
	 * Forwards programme changes that allow a network request to the content accessor. The
	 * disallowed case does nothing.
	 */
	private void onStationProgrammeChangedAndNetworkRequestAllowed() {
		notificationAndLockScreenContentAccessor.onStationProgrammeChangedAndNetworkRequestAllowed();
	}

	/**
	 * Resolves model services from the application context on each call instead of caching them.
	 */
	private ModelServices getModelServices() {
		return ModelServicesLookup.resolveModelServices(getApplicationContext());
	}

	private TaskDispatcher getTaskConsumer() {
		return ClientLookup.resolveClient(getApplicationContext());
	}

	/**
	 * Guarded because taskConsumer is assigned only in onCreate.
	 */
	private void stopTaskQueue() {
		if (this.taskConsumer != null) {
			this.taskConsumer.removeSource(this.taskQueue);
		}
	}

	/**
	 * Forwards now-playing checks to the content accessor, which reloads track content as it
	 * decides.
	 */
	private void onNowPlayingTrackCheckRequired() {
		notificationAndLockScreenContentAccessor.onNowPlayingTrackCheckRequired();
	}

	/**
	 * The static factories below build explicit intents aimed at this service. Only the
	 * play/pause-with-MSI and widget play factories add the MSI check flag.
	 */
	public static Intent createStopIntent(Context context) {
		return createIntent(context, STOP_ACTION);
	}


	public static Intent createPlayPauseIntentWithMsiCheck(Context context) {
		Intent intent = createIntent(context, PLAY_PAUSE_ACTION);
		intent.putExtra(CHECK_MSI_INTENT, true);
		return intent;
	}

	public static Intent createStopAndClearNotificationIntent(Context context) {
		return createIntent(context, STOP_AND_CLEAR_NOTIFICATION_ACTION);
	}

	public static Intent createCloseNotificationIntent(Context context) {
		return createIntent(context, CLOSE_FROM_NOTIFICATION_ACTION);
	}

	public static Intent createSeekBackIntent(Context context) {
		return createIntent(context, SEEK_BACK_ACTION);
	}

	public static Intent createSeekForwardIntent(Context context) {
		return createIntent(context, SEEK_FORWARD_ACTION);
	}

	public static Intent createWidgetPlayIntent(Context context, String stationId) {
		Intent intent = createIntent(context, PLAY_LIVE_ACTION);
		intent.putExtra(INTENT_SOURCE, SOURCE_WIDGET);
		intent.putExtra(CHECK_MSI_INTENT, true);
		intent.putExtra(PLAY_LIVE_STATION_ID, stationId);
		return intent;
	}

	/**
	 * Reuses the stop-and-clear action and marks the source as widget, so
	 * onStopAndClearNotificationAction records a stop stat.
	 */
	public static Intent createWidgetStopIntent(Context context) {
		Intent intent = createStopAndClearNotificationIntent(context);
		intent.putExtra(INTENT_SOURCE, SOURCE_WIDGET);
		return intent;
	}

	/**
	 * Carries only the station id. Its handler reports a remote playable rather than starting
	 * playback.
	 */
	public static Intent createRemoteStartupIntentLive(Context context, String stationId) {
		Intent intent = createIntent(context, REMOTE_METADATA_UPDATE_ACTION_LIVE);
		intent.putExtra(PLAY_LIVE_STATION_ID, stationId);
		return intent;
	}

	public static Intent createRemoteStartupIntentOnDemand(Context context, String programmeId, String vpid) {
		Intent intent = createIntent(context, REMOTE_METADATA_UPDATE_ACTION_ON_DEMAND);
		intent.putExtra(PLAY_INTENT_PROGRAMME_ID, programmeId);
		intent.putExtra(PLAY_INTENT_VPID, vpid);
		return intent;
	}

	/**
	 * The series id comes first in the parameters and the podcast id second, each stored under its
	 * own key.
	 */
	public static Intent createRemoteStartupIntentPodcast(Context context, String podcastSeriesId, String podcastId) {
		Intent intent = createIntent(context, REMOTE_METADATA_UPDATE_ACTION_PODCAST);
		intent.putExtra(PLAY_INTENT_PODCAST_ID, podcastId);
		intent.putExtra(PLAY_INTENT_PODCAST_SERIES_ID, podcastSeriesId);
		return intent;
	}

	public static Intent createSeekPreviousIntent(Context context) {
		return createIntent(context, SEEK_PREVIOUS_ACTION);
	}

	public static Intent createSeekNextIntent(Context context) {
		return createIntent(context, SEEK_NEXT_ACTION);
	}

	/**
	 * Uses plain startService and swallows IllegalStateException, which newer Android versions
	 * throw when a background app starts a service. In that case no stop command is sent.
	 */
	public static void stop(Context context) {
		try {
			context.startService(createStopIntent(context));
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * These starters use startForegroundService, which allows a background start on newer
	 * platforms but expects the service to call startForeground soon after.
	 */
	public static void playPauseWithMsi(Context context) {
		ContextCompat.startForegroundService(context, createPlayPauseIntentWithMsiCheck(context));
	}

	public static void next(Context context) {
		ContextCompat.startForegroundService(context, createSeekNextIntent(context));
	}

	public static void previous(Context context) {
		ContextCompat.startForegroundService(context, createSeekPreviousIntent(context));
	}

	/**
	 * Explicit intent to this class with the given action. Callers add any extras.
	 */
	private static Intent createIntent(Context context, String intentAction) {
		Intent intent = new Intent(context, PlayerService.class);
		intent.setAction(intentAction);
		return intent;
	}

	/**
	 * stringValue is read here, so the station id must be non-null.
	 */
	public static void playLiveStation(Context context, StationId stationId) {
		Intent intent = createIntent(context, PLAY_LIVE_ACTION);
		intent.putExtra(PLAY_LIVE_STATION_ID, stationId.stringValue());
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * Same as playLiveStation plus SKIP_ALARM_PLAYBACK_STOPPED, so the alarm that starts playback
	 * is not dismissed by its own command.
	 */
	public static void playLiveStationAlarm(Context context, StationId stationId) {
		Intent intent = createIntent(context, PLAY_LIVE_ACTION);
		intent.putExtra(PLAY_LIVE_STATION_ID, stationId.stringValue());
		intent.putExtra(SKIP_ALARM_PLAYBACK_STOPPED, true);
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * All three ids are converted with stringValue before sending, and the parental guidance flag
	 * is sent as given.
	 */
	public static void playOnDemand(Context context, TlecId tlecId, ProgrammeId programmeId, ProgrammeVersionId programmeVersionId, boolean parentalGuidance) {
		Intent intent = createIntent(context, PLAY_ON_DEMAND_ACTION);

		intent.putExtra(PLAY_INTENT_PROGRAMME_ID, programmeId.stringValue());
		intent.putExtra(PLAY_INTENT_VPID, programmeVersionId.stringValue());
		intent.putExtra(PLAY_INTENT_TLEC, tlecId.stringValue());
		intent.putExtra(PLAY_INTENT_PARENTALGUIDANCE, parentalGuidance);
		ContextCompat.startForegroundService(context, intent);
	}

	public static void playPodcast(Context context, String podcastId) {
		Intent intent = createIntent(context, PLAY_PODCAST_ACTION);

		intent.putExtra(PLAY_INTENT_PODCAST_ID, podcastId);
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * Sends programme and version id strings under the same keys the on-demand intent uses.
	 */
	public static void playVideoRemotely(Context context, ProgrammeId programmeId, ProgrammeVersionId programmeVersionId) {
		Intent intent = createIntent(context, PLAY_VIDEO_REMOTELY_ACTION);
		intent.putExtra(PLAY_INTENT_PROGRAMME_ID, programmeId.stringValue());
		intent.putExtra(PLAY_INTENT_VPID, programmeVersionId.stringValue());
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * Carries no extras. The handler plays whatever is current in the queue, or stops the service
	 * if nothing is.
	 */
	public static void playCurrentQueue(Context context) {
		ContextCompat.startForegroundService(context, createIntent(context, PLAY_CURRENT_QUEUE));
	}

	/**
	 * Receives loaded content. Images go only to the notification wrapper, while text goes to both
	 * the notification and the media session, each taking its own subset of fields.
	 */
	private class MyNotificationAndLockScreenView implements NotificationAndLockScreenContentReceiver {

		@Override
		public void setProgrammeImage(BitmapHolder programmeBitmap) {
			notificationStateWrapper.setProgrammeImage(programmeBitmap);
		}

		@Override
		public void setPodcastImage(BitmapHolder bitmapHolder) {
			notificationStateWrapper.setPodcastImage(bitmapHolder);
		}

		@Override
		public void setNowPlayingTrackText(String title, String podcastOrProgrammeName, String stationName) {
			notificationStateWrapper.setNowPlayingTrackText(title, podcastOrProgrammeName, stationName);
			mediaSessionController.setNowPlayingTrackText(podcastOrProgrammeName, stationName);
		}

		@Override
		public void setOnDemandText(String programmeName, String title, String linkUrl) {
			// The media session gets the title and link but not the programme name.
			notificationStateWrapper.setOnDemandText(programmeName, title, linkUrl);
			mediaSessionController.setOnDemandText(title, linkUrl);
		}

		@Override
		public void setPodcastText(String progName, String linkUrl, String title) {
			// Parameter order here is name, link, title. The media session gets only the link and
			// the title.
			notificationStateWrapper.setPodcastText(progName, linkUrl, title);
			mediaSessionController.setPodcastText(linkUrl, title);
		}

		@Override
		public void setLiveStationText(String stationTitle, String linkUrl, String programmeTitle) {
			notificationStateWrapper.setLiveStationText(stationTitle, linkUrl, programmeTitle);
			mediaSessionController.setLiveStationText(stationTitle, linkUrl, programmeTitle);
		}

		@Override
		public void setStationImage(BitmapHolder stationBitmap) {
			notificationStateWrapper.setStationImage(stationBitmap);
		}

		@Override
		public void setTrackImage(BitmapHolder trackBitmap) {
			notificationStateWrapper.setTrackImage(trackBitmap);
		}

		@Override
		public void setDefaultImage() {
			notificationStateWrapper.setDefaultImage();
		}

		@Override
		public void reset() {
			notificationStateWrapper.reset();
			updateNotificationAndLockScreenChromeCastState();
		}

		@Override
		public void setPreviousAndNextButtonState(boolean hasPrevious, boolean hasNext) {
			notificationStateWrapper.setPreviousAndNextButtonState(hasPrevious, hasNext);
		}

	}
}
