/*
 * Coordinates audio playback for a service by owning a local player wrapped with audio focus and a
 * remote player, and by routing each play, stop, seek and volume call to whichever one is current.
 * The play queue decides what is played: its change and selection listeners save the queue and
 * restart playback, and the Autoplayer builds queues and then calls back into playOnDemandItem or
 * playPodcastItem. Player events enter through MyPlaybackListener and go out to the registered
 * PlaybackListeners, to the service callback (present between onServiceCreated and
 * onServiceDestroyed), to the stats session, and to the position store that later supplies resume
 * points. The class also holds a Wi-Fi lock from BUFFERING until IDLE, reacts to audio becoming
 * noisy and to audio focus changes, and keeps a sleep timer in a SeekPositionHolder.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.app.UiModeManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.application.SeekPositionHolder;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.podcast.playqueue.PlayQueueStore;
import uk.co.quarator.android.iplayerradiov2.lookup.AppStateLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ClientLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SessionLookup;
import uk.co.quarator.android.iplayerradiov2.playback.cache.PlaybackController;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.FeatureSwitches;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionEntry;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionLookup.PositionEntryNotFoundException;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.Autoplayer;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.LivePlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.QueueItemChangedListener;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.QueueItemSelectedListener;

public final class PlaybackManager implements PlaybackStateService {

    /**
     * Milliseconds. moveToPreviousItemInQueue goes back to the previous item only when the current
     * position is at most this value; otherwise it rewinds the current item. For example, at 2500
     * ms it moves to the previous item, and at 4000 ms it restarts the current one.
     */
    private static final int SKIP_THRESHOLD = 3 * 1000;
    private final static String TAG = PlaybackManager.class.getSimpleName();
    /**
     * Milliseconds. A position is written to the store only once currentPlayablePosition, the last
     * position the player reported, is above 10000, so an item left within its first ten seconds
     * gets no new resume point.
     */
    private static final int STORE_POSITION_THRESHOLD = 10 * 1000;
    private static final String WIFI_LOCK_TAG = "mediawifilock";
    /**
     * Registered with the client as a task source in the constructor, and shared by the
     * dependencies, the autoplayer and the stations lookup.
     */
    private final TaskBuffer taskQueue = new TaskBuffer();
    private final AudioFocusMediaPlayer localMediaPlayer;
    private final RemoteMediaPlayer remoteMediaPlayer;
    /**
     * Always refers to localMediaPlayer or remoteMediaPlayer. isLocal and isRemote compare by
     * reference, and only onRemotePlayerAttached and onRemotePlayerDetached reassign it.
     */
    private MediaControls currentMediaPlayer;
    /**
     * Notified in insertion order. addPlaybackListener does not check for duplicates, so a
     * listener added twice receives each event twice.
     */
    private final List<PlaybackListener> playbackListeners;
    /**
     * Unlike playbackListeners, addAutoStopListener skips a listener that is already present.
     */
    private final ArrayList<PlaybackService.AutoStopListener> autoStopListeners = new ArrayList<PlaybackService.AutoStopListener>();
    private final Context context;
    private final WifiManager.WifiLock wifiLock;
    /**
     * Registered in onServiceCreated and unregistered in onServiceDestroyed, so those two calls
     * must be paired.
     */
    private NoisyAudioStreamReceiver noisyAudioStreamReceiver;
    /**
     * Null until onServiceCreated and again after onServiceDestroyed; most uses check it through
     * hasServiceCallback first.
     */
    private ServiceCallback serviceCallback;
    /**
     * Last position in milliseconds reported by the active player. moveToPreviousItemInQueue sets
     * it back to 0 when it rewinds.
     */
    private int currentPlayablePosition;

    private final PlayableProviderFactory playableProviderFactory;

    /**
     * Holds the sleep timer time; hasSeekPosition is how the code tells whether a timer is set.
     */
    private final SeekPositionHolder autoStopTimeStore;
    private final PlaybackController avStatsWrapper;

    /**
     * Receives the whole queue each time the current queue item changes.
     */
    private final PlayQueueStore playableIdStore;

    private PlayQueue playQueue;

    private final StationsServices stationsServices;
    private final FeatureSwitches featureSwitches;
    private final Autoplayer autoplayer;
    private final SettingsReader settingsState;
	private final MediaPlaybackPositionStore positionStore;
	/**
	 * Maps a programme version id to its programme id. Entries are added before on-demand playback
	 * starts and whenever the remote player reports an on-demand playable.
	 */
	private final OnDemandVpidMap onDemandVpidMap;
	

	/**
	 * Initialised at its declaration, which runs before the constructor body, so the listener
	 * already exists when setupAudioFocusMediaPlayer passes it to the AudioFocusHelper.
	 */
	private final AudioFocusHelper.AudioFocusHelperListener onAudioFocusHelperListener = new MyAudioFocusHelperListener();

    /**
     * Keeps the application context for later system service and receiver calls, while the lookups
     * below use the context as passed. Queue listeners are wired before the players exist, but
     * they read fields only when they fire.
     */
    public PlaybackManager(Context context,
    		ProgrammeServices programmeServices,
    		PodcastServices podcastServices,
            MediaPlayer mediaPlayer,
            RemoteMediaPlayer remoteMediaPlayer,
            PlayableProviderFactory playableProviderFactory,
            MediaPlaybackPositionStore positionStore,
            OnDemandVpidMap onDemandVpidMap,
            final PlayQueueStore playableIdStore,
            final PlayQueue playQueue) {

        this.context = context.getApplicationContext();
        this.playableProviderFactory = playableProviderFactory;
        this.onDemandVpidMap = onDemandVpidMap;
        this.positionStore = positionStore;
        this.playableIdStore = playableIdStore;
        this.playQueue = playQueue;
        // When the current item changes, this saves the queue, pushes the current player state to
        // listeners, queues a programme selection for on-demand items and, only if something is
        // already playing, updates the notification and plays the new item. A change made while
        // stopped therefore selects the item without starting it.
        QueueItemChangedListener queueItemChangedListener = new QueueItemChangedListener() {
            @Override
            public void onPlayQueueItemChanged() {
                playableIdStore.savePlayQueue(playQueue);
                for (PlaybackListener listener : playbackListeners) {
                    // The same state is passed as both new and previous so listeners refresh for
                    // the new item. This call goes straight to the listeners and bypasses
                    // onMediaPlayerStateChange, so no Wi-Fi lock or service side effects follow.
                    listener.onPlayerStateUpdated(playQueue.getCurrentItem().getPlayableId(), getPlaybackState(), getPlaybackState());
                }
                if (playQueue.getCurrentItem().isOnDemand()) {
                    avStatsWrapper.queueSelectProgramme(playQueue.getCurrentItem().getProgrammeId(), playQueue.getCurrentItem().getProgrammeVersionId());
                }
                if (isPlaying()) {
                    updateNotificationIfRequired();
                    play();
                }
            }
        };
        this.playQueue.addQueueItemChangedListener(queueItemChangedListener);
        // Selection, unlike a change, always starts playback, even from a stopped state.
        QueueItemSelectedListener queueItemSelectedListener = new QueueItemSelectedListener() {
            @Override
            public void onPlayQueueItemSelected() {
                updateNotificationIfRequired();
                play();
            }
        };
        this.playQueue.setQueueItemSelectedListener(queueItemSelectedListener);
        // One listener instance is given to both players, so events from either player take the
        // same path through the handlers below.
        final MyPlaybackListener mediaPlaybackListener = new MyPlaybackListener();

        //Local player setup: audio focus and event listeners
        localMediaPlayer = setupAudioFocusMediaPlayer(mediaPlayer);
        localMediaPlayer.setPlaybackEventListener(mediaPlaybackListener);

        this.remoteMediaPlayer = remoteMediaPlayer;
        this.remoteMediaPlayer.setPlaybackEventListener(mediaPlaybackListener);

        // Playback starts on the local player; it is switched only when a remote receiver
        // attaches.
        currentMediaPlayer = localMediaPlayer;

        playbackListeners = new ArrayList<PlaybackListener>();

        final WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        // A single full-mode Wi-Fi lock is created here. acquireWifiLock and releaseWifiLock reuse
        // it for the whole life of the manager.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK_TAG);

        noisyAudioStreamReceiver = new NoisyAudioStreamReceiver(new MyOnAudioNoisyListener());

        autoStopTimeStore = AppStateLookup.resolveAppState(context);

        avStatsWrapper = SessionLookup.resolveSession(context);

        stationsServices = ModelServicesLookup.resolveModelServices(context).getStationsServices();

        // The task buffer is registered with the client as a source before it is used to build the
        // dependencies below.
        ClientLookup.resolveClient(context).addSource(taskQueue);
        final MutableDependencies dependencies = ComponentProvider.createDependencies(context, taskQueue);

        // The autoplay flag on this object is what playOnDemand and playPodcast pass to the
        // autoplayer. The separate settingsState flag decides whether the queue keeps playing
        // after an item completes.
        featureSwitches = dependencies.getNavigationTarget();
        this.settingsState = dependencies.getSettings();

        // The Autoplayer calls back through this once it has built a queue, and this callback
        // routes into the private play methods below.
        Autoplayer.PlaybackCallback playback = new Autoplayer.PlaybackCallback() {
			@Override
			public void playOnDemandItem(ProgrammeId programmeId, ProgrammeVersionId programmeVersionId) {
				PlaybackManager.this.playOnDemandItem(programmeId, programmeVersionId);
			}
			
			@Override
			public void playPodcastItem(String podcastId){
				PlaybackManager.this.playPodcastItem(podcastId);
			}
		};
        autoplayer = new Autoplayer(programmeServices, podcastServices, taskQueue, playQueue, playback);
    }

    /**
     * Must be called before the service callback is available. It registers for
     * ACTION_AUDIO_BECOMING_NOISY, and onServiceDestroyed later undoes both steps.
     */
    public void onServiceCreated(final ServiceCallback serviceCallback) {
        final IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        context.registerReceiver(noisyAudioStreamReceiver, intentFilter);

        this.serviceCallback = serviceCallback;
    }

    //region Audio focus & volume

    private AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private AudioFocusMediaPlayer setupAudioFocusMediaPlayer(final MediaPlayer mediaPlayer) {
        final AudioManager audioManager = getAudioManager();
        final AudioFocusHelper audioFocusHelper = new AudioFocusHelper(audioManager, onAudioFocusHelperListener);
        return new AudioFocusMediaPlayerImpl(mediaPlayer, audioFocusHelper);
    }

    /**
     * Sets the system music stream volume with flags 0, so this call shows no volume UI.
     */
    public void setMusicStreamVolume(int index) {
        final AudioManager audioManager = getAudioManager();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    @Override
    public int getMusicStreamVolume() {
        final AudioManager audioManager = getAudioManager();
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMaxMusicStreamVolume() {
        final AudioManager audioManager = getAudioManager();
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Changes only the volume of the current player, not the system stream volume.
     */
    public void setMediaPlayerVolume(final float volume) {
        currentMediaPlayer.setVolume(volume);
    }

    //endregion

    //region Listeners

    protected void onMediaPlayerStateChange(final PlayableId id, final PlaybackState newState, final PlaybackState previousState) {
        for (PlaybackListener listener : this.playbackListeners) {
            listener.onPlayerStateUpdated(id, newState, previousState);
        }
        // Dispatch is keyed on the state entered, not the state being left. Entering BUFFERING
        // takes the wifi lock and starts the service, and entering IDLE releases the lock.
        switch(newState) {
            case BUFFERING:
                onMediaPlaybackStarting(id, newState);
                break;
            case PLAYING:
                onMediaPlayerPlaybackStarted(id, newState);
                break;
            case IDLE:
                onMediaPlaybackStopped(id, newState);
                break;
        }
    }

    //region Statistics listeners
    private void onMediaPlaybackStarting(final PlayableId id, final PlaybackState newState) {
        acquireWifiLock();
        if (hasServiceCallback()) {
            serviceCallback.startSelf();
            serviceCallback.onMediaPlaybackStarting(id, newState, getLastKnownPosition());
        }
        String playQueueType = PlaybackContextStatsHelper.convertPlayQueueType(playQueue.getQueueType());
        String containerType = PlaybackContextStatsHelper.convertPlayQueueContainerType(playQueue.getPlayQueueOriginMsg());
        // The stats position comes from getLastKnownPositionForStats, which uses the stored
        // position for any on-demand or podcast item. The service callback above uses
        // getLastKnownPosition, which has an extra single-item condition.
        avStatsWrapper.queuePlayStream(id.stringValue(), getLastKnownPositionForStats() / 1000, playQueueType, containerType, playQueue.didCurrentItemStartAutomatically(), isInCarMode());
    }

    /**
     * Does nothing when no timer is set, so cancelling an unset timer sends no notification.
     */
    private void cancelAutoStopAndNotify() {
        if (isAutoStopTimeSet()) {
            autoStopTimeStore.clearSeekPosition();
            notifyAutoStopCancelled();
        }
    }

    private void notifyAutoStopCancelled() {
        for (PlaybackService.AutoStopListener listener : this.autoStopListeners) {
            listener.onAutoStopCancelled();
        }
    }

    private void notifyAutoStopSet(final long time) {
        for (PlaybackService.AutoStopListener listener : this.autoStopListeners) {
            listener.onAutoStopSet(time);
        }
    }

    /**
     * Reports the same values as the BUFFERING path, but to setPendingPreload, and without taking
     * the Wi-Fi lock or starting the service.
     */
    private void onMediaPlayerPlaybackStarted(final PlayableId id, final PlaybackState newState) {
        if (hasServiceCallback()) {
            serviceCallback.onMediaPlaybackStarted(id, newState, getLastKnownPosition());
        }
        String playQueueType = PlaybackContextStatsHelper.convertPlayQueueType(playQueue.getQueueType());
        String containerType = PlaybackContextStatsHelper.convertPlayQueueContainerType(playQueue.getPlayQueueOriginMsg());
        avStatsWrapper.setPendingPreload(id.stringValue(), getLastKnownPositionForStats() / 1000, playQueueType, containerType, playQueue.didCurrentItemStartAutomatically(), isInCarMode());
    }

    /**
     * Releases the Wi-Fi lock taken on BUFFERING before telling the service and stats that
     * playback stopped.
     */
    private void onMediaPlaybackStopped(final PlayableId id, final PlaybackState newState) {
        releaseWifiLock();
        if (hasServiceCallback()) {
            serviceCallback.onMediaPlaybackStopped(id, newState);
        }
        avStatsWrapper.queueResume(id.stringValue());
    }

    /**
     * The position is cached first because storePositionIfOnDemand tests currentPlayablePosition
     * against the threshold, so the test sees the position just reported.
     */
    private void onMediaPlayerPositionUpdate(final PlayableId id, final int position, final int duration) {
        currentPlayablePosition = position;
        storePositionIfOnDemand(id, position, duration);
        notifyPositionUpdate(id, position, duration);
        avStatsWrapper.updateProgress(id.stringValue(), position, duration);
    }

    private void notifyAutoStop(boolean wasPlaying) {
        for (PlaybackService.AutoStopListener listener : this.autoStopListeners) {
            listener.onAutoStop(wasPlaying);
        }
    }

    private void notifyPositionUpdate(final PlayableId id, final int position, final int duration) {
        for (PlaybackListener listener : this.playbackListeners) {
            listener.onPositionUpdate(id, position, duration);
        }
    }

    /**
     * Returns a stored resume position only when the current item is on-demand or a podcast and
     * the queue holds exactly one item; otherwise it returns 0. In a three-item queue this is
     * always 0.
     */
    private int getLastKnownPosition() {
        PlayQueueEntry currentItem = playQueue.getCurrentItem();
        if(currentItem.isOnDemandOrPodcast() && playQueue.size() == 1) {
            return getLastStoredPosition(currentItem.getPlayableId());
        }
        return 0;
    }

    /**
     * Same as getLastKnownPosition but without the single-item condition, and returns 0 for live
     * items or when nothing is stored.
     */
    private int getLastKnownPositionForStats() {
        PlayQueueEntry currentItem = playQueue.getCurrentItem();
        if(currentItem.isOnDemandOrPodcast()) {
            return getLastStoredPosition(currentItem.getPlayableId());
        }
        return 0;
    }

    /**
     * Writes a position only for the current item, only when 0 <= position < duration, and only
     * past the threshold. With a 60000 ms duration, 12000 is written, 8000 is not because it is
     * under the threshold, and 60000 is not because it equals the duration. Entries are always
     * written as not complete.
     */
    private void storePositionIfOnDemand(final PlayableId playableId, final int position, final int duration) {
        if (playableId.equals(playQueue.getCurrentItem().getPlayableId()) && position >= 0 && duration >= 0 && position < duration) {
            if (currentPlayablePosition > STORE_POSITION_THRESHOLD) {
                boolean isComplete = false;
                positionStore.writePositionEntryForPlayable(playableId, duration, position, isComplete);
            }
        }
    }

    /**
     * Car mode affects the stats calls and also makes playback continue to the next item after
     * completion even when autoplay is off.
     */
    private boolean isInCarMode() {
        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }
    //endregion

    private void onMediaPlayerPlaybackComplete(final PlayableId id) {
        for (PlaybackListener listener : this.playbackListeners) {
            listener.onPlaybackComplete(id);
        }

        avStatsWrapper.queueEnd(id.stringValue());

        markPlayableCompleted(id);

        if (id.equals(playQueue.getCurrentItem().getPlayableId())) {
        	if(playQueue.hasNextItem()) {
        		// The queue advances in both cases. Without autoplay or car mode the player is
        		// then stopped, which leaves the next item selected but not playing.
        		playQueue.next();
        		if(settingsState.isAutoplayEnabled() || isInCarMode()) {
                    playQueue.setCurrentItemStartedAutomatically();
        		}
        		else {
        			currentMediaPlayer.stop();
        		}
            }
        	else {
        		// On the last item the player stops and the service is told that the whole queue
        		// is complete.
        		currentMediaPlayer.stop();
        		 if (hasServiceCallback()) {
                     serviceCallback.onMediaPlaybackComplete(id);
                 }
        	}
        }
    }

    /**
     * Chooses the service callback method from the kind of the current item. An item that is none
     * of on-demand, podcast or live sends nothing, and nothing is sent without a service callback.
     */
    private void updateNotificationIfRequired() {
        if (hasServiceCallback()) {
            final PlayQueueEntry currentItem = playQueue.getCurrentItem();
            if (currentItem.isOnDemand()) {
                serviceCallback.onPlayOnDemandCalled(currentItem.getProgrammeId(), currentItem.getProgrammeVersionId());
            } else if(currentItem.isPodcast()) {
            	serviceCallback.onPlayPodcastCalled(currentItem.getPodcastId());
            } else if (currentItem.isLive()) {
                serviceCallback.onPlayLiveStationCalled(currentItem.getStationId());
            }
        }
    }

    private void markPlayableCompleted(final PlayableId id) {
        positionStore.markPositionEntryCompleted(id);
    }

    /**
     * Stops playback before reporting the error. The loop runs over a copy so a listener can
     * remove itself during the callback without a ConcurrentModificationException.
     */
    private void onMediaPlayerError(final PlayableId id, PlaybackListener.ErrorReason reason) {
        stopAllMedia();

        for (PlaybackListener listener : new ArrayList<PlaybackListener>(this.playbackListeners)) {
            listener.onPlaybackError(id, reason);
        }
    }
    //endregion

    public void play() {
        setPlayableOnMediaPlayer();
        seekToLastStoredPositionIfOnDemand();

        currentMediaPlayer.play();
    }

    /**
     * Does nothing on the last item. Otherwise it resets the current player position before
     * advancing the queue.
     */
    public void moveToNextItemInQueue() {
    	if(playQueue.hasNextItem()) {
            currentMediaPlayer.resetPosition();
    		playQueue.next();
    	}
    }

    /**
     * With the position at 2000 ms and a previous item present, the queue steps back. At 5000 ms,
     * or on the first item, the current item restarts from 0 instead.
     */
    public void moveToPreviousItemInQueue() {
        if (currentPlayablePosition <= SKIP_THRESHOLD && playQueue.hasPreviousItem()) {
        	playQueue.previous();
        } else {
            currentPlayablePosition = 0;

            currentMediaPlayer.resetPosition();
        }
    }

    /**
     * The local player receives a provider built by the factory from the current playable, while
     * the remote player receives the playable itself.
     */
    private void setPlayableOnMediaPlayer() {
        if (isLocal()) {
            localMediaPlayer.setPlayable(this.playableProviderFactory.getPlayableProvider(playQueue.getCurrentPlayable()));
        } else {
            remoteMediaPlayer.setPlayable(playQueue.getCurrentPlayable());
        }
    }

    /**
     * On-demand and podcast items seek to their stored position, or to 0 when no entry exists.
     * Live items are not seeked.
     */
    private void seekToLastStoredPositionIfOnDemand() {
        if (playQueue.getCurrentItem().isOnDemandOrPodcast()) {
            try {
                seekToLastPosition();
            } catch (final PositionEntryNotFoundException e) {
                final PlayableId playableId = playQueue.getCurrentItem().getPlayableId();
                currentMediaPlayer.seekTo(playableId, 0);
            }
        }
    }

    private void seekToLastPosition() throws PositionEntryNotFoundException {
        final PlayableId playableId = playQueue.getCurrentItem().getPlayableId();
        MediaPlaybackPositionEntry positionForPlayable = getPositionEntryForPlayable(playableId);
        // The stored position is a long and is narrowed to int for the player.
        currentMediaPlayer.seekTo(playableId, (int) positionForPlayable.position);

    }

    private MediaPlaybackPositionEntry getPositionEntryForPlayable(final PlayableId playableId) throws PositionEntryNotFoundException {
        return positionStore.getPositionEntryForPlayable(playableId);
    }

    /**
     * A missing entry gives 0, so callers cannot tell "no stored position" from "stored at the
     * start".
     */
    @Override
    public int getLastStoredPosition(PlayableId playableId) {
        long position = 0;
        try {
            position = getPositionEntryForPlayable(playableId).position;
        } catch (PositionEntryNotFoundException e) {
            //no error since return value of 0 means no previous position
        }
        return (int) position;
    }

    //region Play/Pause/Stop
    public void togglePlayPause() {
        if (isPlaying()) {
            stopAllMedia();
        } else {
            updateNotificationIfRequired();
            play();
        }
    }

    public void stopAllMedia() {
        currentMediaPlayer.stop();
    }

    /**
     * A remote player is left running. This is the path used for a task-switcher swipe, for
     * service destruction and for noisy audio.
     */
    public void stopLocalMedia() {
    	if(isLocal()) {
	        currentMediaPlayer.stop();
    	}
    }

    /**
     * Stops local playback, clears notifications, and stops the service only when a service
     * callback exists.
     */
    public void onAppSwipedFromTaskSwitcher() {
        stopLocalMedia();

        if (hasServiceCallback()) {
            serviceCallback.clearNotifications();
        }

        if (hasServiceCallback()) {
            serviceCallback.stopSelf();
        }
    }

    /**
     * Without a service callback, listeners get an OTHER error for the current item;
     * onMediaPlayerError then calls stopAllMedia a second time.
     */
    public void stopAllMediaAndClearNotification() {
        stopAllMedia();
        if (hasServiceCallback()) {
            serviceCallback.clearNotifications();
            serviceCallback.stopSelf();

        } else {
            if (getCurrentPlayingItem() != null) {
                onMediaPlayerError(getCurrentPlayingItem().getPlayableId(), PlaybackListener.ErrorReason.OTHER);
            }
        }
    }
    //endregion

    public void onServiceDestroyed() {
        stopLocalMedia();

        context.unregisterReceiver(noisyAudioStreamReceiver);
        serviceCallback = null;
        releaseWifiLock();
    }

    /**
     * Replaces the whole queue with one live entry, then tells the service and stats before
     * starting playback.
     */
    public void playLiveStation(final StationId stationId) {
    	// The empty origin string and the INSTANCE message give a live queue with no originating
    	// container.
    	this.playQueue.setItem(new LivePlayQueueEntry(stationId), new PlayQueueContextImpl("", SerializableMessage.INSTANCE, PlayQueueType.LIVE, true));

        if (hasServiceCallback()) {
            serviceCallback.onPlayLiveStationCalled(stationId);
        }
        avStatsWrapper.queueSelectStation(stationId);

        play();
    }

	/**
	 * Records the version-to-programme mapping first, then hands over to the autoplayer, which
	 * builds the queue and starts playback through the playOnDemandItem callback.
	 */
	public void playOnDemand(TlecId timeshiftLiveEpisodeId, ProgrammeId programmeId, ProgrammeVersionId programmeVersionId, boolean startedFromBeginning) {
        storeVpidToProgrammeIdRelationship(programmeId, programmeVersionId);
        autoplayer.createPlayQueueAndPlayOnDemand(timeshiftLiveEpisodeId, programmeId, programmeVersionId, startedFromBeginning, featureSwitches.isAutoplayEnabled());
    }

	/**
	 * Reached through the autoplayer callback, or directly from playVideoRemotely. It assumes the
	 * queue already holds the item it is told about.
	 */
	private void playOnDemandItem(ProgrammeId programmeId, ProgrammeVersionId programmeVersionId) {
        if (hasServiceCallback()) {
            serviceCallback.onPlayOnDemandCalled(programmeId, programmeVersionId);
        }
        avStatsWrapper.queueSelectProgramme(programmeId, programmeVersionId);

        play();
	}

    /**
     * Builds a single-item queue and then plays it directly instead of waiting for the autoplayer
     * callback.
     */
    public void playVideoRemotely(ProgrammeId programmeId, ProgrammeVersionId programmeVersionId) {
    	storeVpidToProgrammeIdRelationship(programmeId, programmeVersionId);
        autoplayer.createSingleItemPlayQueueAndPlayOnDemand(programmeId, programmeVersionId);
        playOnDemandItem(programmeId, programmeVersionId);
	}

	/**
	 * Unlike playOnDemand, this records no mapping; playback starts when the autoplayer calls back
	 * into playPodcastItem.
	 */
	public void playPodcast(String programmeGuid){
		autoplayer.createPlayQueueAndPlayPodcast(programmeGuid, featureSwitches.isAutoplayEnabled());
	}

    /**
     * Unlike playOnDemandItem, this sends no programme selection to the stats session before
     * playing.
     */
    private void playPodcastItem(String guid){
		if (hasServiceCallback()) {
            serviceCallback.onPlayPodcastCalled(guid);
        }

		play();
	}

	/**
	 * Records the mapping for every on-demand item in the queue, not only the current one, before
	 * updating the notification and playing.
	 */
	public void playCurrentQueue(){
		for (PlayQueueEntry item : playQueue.getQueuedItems()) {
            if(item.isOnDemand()){
            	storeVpidToProgrammeIdRelationship(item.getProgrammeId(), item.getProgrammeVersionId());
            }
        }

		updateNotificationIfRequired();
		play();
	}

	private void storeVpidToProgrammeIdRelationship(ProgrammeId programmeId, ProgrammeVersionId programmeVersionId) {
		onDemandVpidMap.putProgrammeId(programmeVersionId, programmeId);
	}

    //region Player state/listeners
    @Override
    public boolean isPlaying() {
        // Both reads are answered by whichever player is current, so they switch with the remote
        // player.
        return currentMediaPlayer.isPlaying();
    }

    @Override
    public PlaybackState getPlaybackState() {
        return currentMediaPlayer.getState();
    }

    public void addPlaybackListener(final PlaybackListener playbackListener) {
        this.playbackListeners.add(playbackListener);
    }

    public void removePlaybackListener(final PlaybackListener playbackListener) {
        this.playbackListeners.remove(playbackListener);
    }

    public void addAutoStopListener(final PlaybackService.AutoStopListener autoStopListener) {
        if(!autoStopListeners.contains(autoStopListener)) autoStopListeners.add(autoStopListener);
    }

    public void removeAutoStopListener(final PlaybackService.AutoStopListener autoStopListener) {
        autoStopListeners.remove(autoStopListener);
    }
    //endregion

    public void seekTo(long newPositionMillis) {
        final long duration = getDurationFromStore();
        avStatsWrapper.queueSeek((int) newPositionMillis);

        if (playQueue.hasCurrentItem()) {
        	PlayableId id = playQueue.getCurrentItem().getPlayableId();
            if ((duration > 0) && (duration - newPositionMillis < 5000)) {
                onMediaPlayerPlaybackComplete(id);
            } else {
                if (currentPlayablePosition > STORE_POSITION_THRESHOLD) {
                    positionStore.writePositionEntryForPlayable(id, duration, newPositionMillis, false);
                }
                // Listeners get the new position before the player seeks, so the position they
                // show changes at once.
                notifyPositionUpdate(id, (int) newPositionMillis, (int) duration);
                currentMediaPlayer.seekTo(id, (int) newPositionMillis);
            }
        }
    }

    public void seekForwardFromCurrentPosition(final int skipAmount) {
    	seekOffsetFromCurrentPosition(skipAmount);
    }

    public void seekBackFromCurrentPosition(final int skipAmount) {
    	seekOffsetFromCurrentPosition(-skipAmount);
    }

    /**
     * The stats position is the stored position plus the offset, clamped at 0, while the player
     * receives the raw offset. With 20000 ms stored and a skip of -30000, stats get 0 and the
     * player gets seekBy -30000.
     */
    private void seekOffsetFromCurrentPosition(final int skipAmount) {
		int newPosition = Math.max(0, getLastKnownPositionForStats() + skipAmount);
		avStatsWrapper.queueSeek(newPosition);
        PlayableId id = playQueue.getCurrentItem().getPlayableId();
        currentMediaPlayer.seekBy(id, skipAmount);
    }

    //region Sleep timer
    public void setAutoStopAt(final long stopAt) {
        this.autoStopTimeStore.setSeekPosition(stopAt);
        notifyAutoStopSet(stopAt);
    }

    public void cancelAutoStop() {
        cancelAutoStopAndNotify();
    }

    /**
     * Clears the timer by storing -1, stops the player only if it is playing, and tells listeners
     * whether playback was actually running.
     */
    public void triggerAutoStopIfSet() {
        if (isAutoStopTimeSet()) {
            autoStopTimeStore.setSeekPosition(-1L);
            final boolean wasPlaying = currentMediaPlayer.isPlaying();
            if (wasPlaying) {
                currentMediaPlayer.stop();
            }

            notifyAutoStop(wasPlaying);
        }
    }

    private boolean isAutoStopTimeSet() {
        return autoStopTimeStore.hasSeekPosition();
    }
    //endregion

    //region Playables/streams
    private long getDurationFromStore() {
        long duration = -1;
        try {
            PlayableId id = playQueue.hasCurrentItem() ? playQueue.getCurrentItem().getPlayableId() : null;
            if (id != null) {
                MediaPlaybackPositionEntry positionForPlayable = getPositionEntryForPlayable(id);
                duration = positionForPlayable.duration;
            }
        } catch (PositionEntryNotFoundException e) {
        }
        return duration;
    }

    @Override
    public Playable getCurrentPlayingItem() {
        return playQueue.getCurrentPlayable();
    }
    //endregion

    //region Wifi lock
    private void acquireWifiLock() {
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    private void releaseWifiLock() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }
    //endregion

    //region Remote playback
    private boolean hasServiceCallback() {
        return serviceCallback != null;
    }

    /**
     * The current player is switched before play() is called, so play() loads the current item on
     * the remote player. The local player is stopped in either case. Nothing happens beyond the
     * receiver notice when a remote player is already current.
     */
    public void onRemotePlayerAttached() {
    	this.remoteMediaPlayer.onReceiverAttached();
    	if(isLocal()) {
    		currentMediaPlayer = remoteMediaPlayer;
            if(localMediaPlayer.isPlaying()) {
            	play();
            }
            localMediaPlayer.stop();
    	}
	}

    /**
     * Acts only while the remote player is current. For an on-demand playable it also records the
     * version-to-programme mapping before telling the service.
     */
    private void updatePlayableFromRemote(Playable playable) {
    	if(isRemote()) {
    		if(playable.isOnDemand()) {
                onDemandVpidMap.putProgrammeId(playable.getProgrammeVersionId(), playable.getProgrammeId());
                serviceCallback.onRemotePlayableChangedOnDemand(playable.getProgrammeId());
    		}
    		else if(playable.isLive()) {
    			serviceCallback.onRemotePlayableChangedLive(playable.getStationId());
    		}
    		else if(playable.isPodcast()){
    		    serviceCallback.onRemotePlayableChangedPodcast(playable.getPodcastId());
            }
    	}
    }

    /**
     * The manager and the service are updated first, then the remote player receives the playable.
     */
    public void onRemotePodcastPlayableUpdated(Playable playable, String podcastGuid){
		updatePlayableFromRemote(playable);
		this.remoteMediaPlayer.remotePlayableUpdatedWithPodcast(playable, podcastGuid);
	}

    public void onRemotePlayableUpdated(Playable playable) {
    	updatePlayableFromRemote(playable);
    	this.remoteMediaPlayer.remotePlayableUpdated(playable);
	}

    private boolean isRemote() {
        return currentMediaPlayer == remoteMediaPlayer;
    }

    private boolean isLocal() {
        return currentMediaPlayer == localMediaPlayer;
    }

	/**
	 * The remote player is always told about the disconnect, but it is stopped and replaced by the
	 * local player only if it was current. Notifications are cleared, and the local player is then
	 * prepared with a usable item.
	 */
	public void onRemotePlayerDetached() {
		this.remoteMediaPlayer.onReceiverDisconnected();

		if(currentMediaPlayer == remoteMediaPlayer) {
			this.remoteMediaPlayer.stop();
			currentMediaPlayer = localMediaPlayer;
		}

        if (hasServiceCallback()) {
            serviceCallback.clearNotifications();
        }

    	sanitiseCurrentPlayableForLocal();
	}

    /**
     * Runs only when sameAsLastPlayed rejects the queue's current playable. It then reloads the
     * current item's playable on the local player, or falls back to the first station when the
     * item has none.
     */
    private void sanitiseCurrentPlayableForLocal(){
    	if (!sameAsLastPlayed(playQueue.getCurrentPlayable())) {
            if(playQueue.getCurrentItem().getPlayable() != null) {
                onUpdatedPlayableInternally();
            } else {
                setDefaultStationAsCurrentPlayable();
            }
    	}
	}

	/**
	 * The condition given to doWhile stays true only while the queue has no current item or the
	 * item's playable still equals the one captured here, so a choice made by the user while the
	 * task runs is not overwritten.
	 */
	private void setDefaultStationAsCurrentPlayable() {
        final Playable initialPlayableItem = playQueue.getCurrentItem().getPlayable();
        stationsServices.createStationsTask(taskQueue)
                .doWhile(playableNotUpdatedCondition(initialPlayableItem))
                .onException(logErrorOnException())
                .whenFinished(setPlayableAsFirstStationWhenFinished())
                .start();
    }

    /**
     * Takes the station at index 0 of the result and replaces the queue with a single live entry
     * for it, marked as LIVE like playLiveStation.
     */
    private ServiceTask.WhenFinished<StationsList> setPlayableAsFirstStationWhenFinished() {
        return new ServiceTask.WhenFinished<StationsList>() {
            @Override
            public void whenFinished(final StationsList result) {
                final Station station = result.getStation(0);
                playQueue.setItem(new LivePlayQueueEntry(station.getId()), new PlayQueueContextImpl("", SerializableMessage.INSTANCE, PlayQueueType.LIVE, true));

                onUpdatedPlayableInternally();
            }
        };
    }

    private ServiceTask.OnException logErrorOnException() {
        return new ServiceTask.OnException() {
            @Override
            public void onException(final Exception e) {
                Logger.warn(TAG, "Exception getting stations list in playback manager", e);
            }
        };
    }

    private ServiceTask.Condition playableNotUpdatedCondition(final Playable initialPlayableItem) {
        return new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return (!playQueue.hasCurrentItem() || initialPlayableItem.equals(playQueue.getCurrentItem().getPlayable()));
            }
        };
    }

    /**
     * Loads the playable without playing it and reports IDLE to IDLE. Because the listeners are
     * called directly, the Wi-Fi lock and service side effects in onMediaPlayerStateChange do not
     * run.
     */
    private void onUpdatedPlayableInternally() {
        setPlayableOnMediaPlayer();

        for (PlaybackListener listener : this.playbackListeners) {
            listener.onPlayerStateUpdated(playQueue.getCurrentItem().getPlayableId(), PlaybackState.IDLE, PlaybackState.IDLE);
        }
    }

    /**
     * Returns false when the queue has no current playable.
     */
    private boolean sameAsLastPlayed(Playable playable) {
        Playable currentPlayable = playQueue.getCurrentPlayable();
		return currentPlayable!= null && currentPlayable.equals(playable);
	}
    //endregion

    private class MyPlaybackListener implements PlaybackListener {

        @Override
        public void onPlayerStateUpdated(PlayableId id, PlaybackState newState, PlaybackState previousState) {
            onMediaPlayerStateChange(id, newState, previousState);
        }

        @Override
        public void onPositionUpdate(PlayableId id, int position, int duration) {
            onMediaPlayerPositionUpdate(id, position, duration);
        }

        @Override
        public void onPlaybackComplete(PlayableId id) {
            onMediaPlayerPlaybackComplete(id);
        }

        @Override
        public void onPlaybackError(PlayableId id, ErrorReason errorReason) {
            onMediaPlayerError(id, errorReason);
        }
    }

    /**
     * Reacts only while PLAYING or BUFFERING, and through stopLocalMedia, so a remote player keeps
     * playing when headphones are unplugged.
     */
    private class MyOnAudioNoisyListener implements NoisyAudioStreamReceiver.OnAudioNoisyListener {
        @Override
        public void onAudioNoisy() {
            switch (currentMediaPlayer.getState()) {

                case PLAYING:
                case BUFFERING:
                    stopLocalMedia();
                    break;

            }
        }
    }

    private class MyAudioFocusHelperListener implements AudioFocusHelper.AudioFocusHelperListener {

        @Override
        public void onAudioFocusChange(int focusChanged) {
            PlaybackManager.this.onAudioFocusChange(focusChanged);
        }

        @Override
        public void onRequestAudioFocusGainResult(int result) {
            PlaybackManager.this.onRequestAudioGainResult(result);
        }
    }

    /**
     * Only AUDIOFOCUS_REQUEST_GRANTED reaches the service; other results are ignored.
     */
    private void onRequestAudioGainResult(int result) {
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (serviceCallback != null) {
                serviceCallback.onAudioFocusGranted();
            }
        }
    }

    /**
     * Every focus change goes to the local player. Only the permanent AUDIOFOCUS_LOSS is reported
     * to the service; transient losses are not.
     */
    private void onAudioFocusChange(int focusChanged) {
         localMediaPlayer.onAudioFocusChange(focusChanged);
         if(focusChanged == AudioManager.AUDIOFOCUS_LOSS){
             if (serviceCallback != null) {
               serviceCallback.onAudioFocusLost();
             }
         }
    }

    /**
     * These forward receiver-side state to the remote player, which holds the shared playback
     * listener set in the constructor.
     */
    public void onRemotePlayerBuffering() {
        remoteMediaPlayer.onBuffering();
    }

    public void onRemotePlayerPlaying() {
        remoteMediaPlayer.onPlaying();
    }

    public void onRemotePlayerIdle() {
        remoteMediaPlayer.onIdle();
    }

    public void onRemotePlayerPlaybackCompleted() {
        remoteMediaPlayer.onPlaybackCompleted();
    }

    public void onRemotePlaybackFailed() {
        remoteMediaPlayer.onRemotePlaybackFailed();
    }

    /**
     * Implemented by the hosting service and given to the manager in onServiceCreated.
     */
    public interface ServiceCallback {
        void stopSelf();

        void startSelf();

        void clearNotifications();

        void onMediaPlaybackStarting(PlayableId id, PlaybackState newState, int position);

        void onMediaPlaybackStarted(PlayableId id, PlaybackState newState, int lastKnownPosition);

        void onMediaPlaybackComplete(PlayableId id);

        void onMediaPlaybackStopped(PlayableId id, PlaybackState newState);

        void onPlayLiveStationCalled(StationId stationId);

        void onPlayOnDemandCalled(final ProgrammeId programmeId, final ProgrammeVersionId programmeVersionId);

        void onPlayPodcastCalled(String guid);

        void onPlayQueueUpdated(final Playable playable);

        void onRemotePlayableChangedOnDemand(final ProgrammeId pid);

        void onRemotePlayableChangedLive(final StationId stationId);

        void onRemotePlayableChangedPodcast(final String guid);

        void setPreviousAndNextState(boolean hasPrevious, boolean hasNext);

        void onAudioFocusGranted();

        void onAudioFocusLost();
    }

    @Override
    public PlayQueue getQueue() {
        return playQueue;
    }

    @Override
    public PlayQueueType getQueueType() {
    	return playQueue.getQueueType();
    }

    /**
     * Both overloads wrap their argument in a PlayableId and read progress from the position
     * store.
     */
    @Override
    public Progress getProgress(ProgrammeId programmeId) {
        PlayableId id = new PlayableId(programmeId);
        return getProgressForPlayable(id);
    }

    @Override
    public Progress getProgress(String guid) {
        return getProgressForPlayable(new PlayableId(guid));
    }

    /**
     * An entry marked completed gives COMPLETE, and a missing entry gives NULL. Otherwise the
     * result is the position divided by the duration: 30000 of 120000 ms gives 0.25.
     */
    private Progress getProgressForPlayable(PlayableId id) {
        try {
            MediaPlaybackPositionEntry positionForPlayable = getPositionEntryForPlayable(id);
            if(positionForPlayable.completed) {
                return Progress.COMPLETE;
            } else {
                long duration = positionForPlayable.duration;
                float percentProgress = (float)positionForPlayable.position/duration;
                return new Progress(percentProgress);
            }
        } catch (PositionEntryNotFoundException e) {
            return Progress.NULL;
        }
    }
}
