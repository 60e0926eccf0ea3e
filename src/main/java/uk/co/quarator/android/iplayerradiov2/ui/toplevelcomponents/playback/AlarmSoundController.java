/*
 * Bridges a playback service to a set of PlayerSourceListener objects, driven by the host's
 * activity callbacks. On attach it resolves the playback service, position store, live and track
 * updaters, stats reporter and a real auto-stop service. On start it registers its own playback
 * and auto-stop listeners, starts or stops live programme and track updates and the one-second
 * live timer depending on whether the current item is live, pushes the current time, and restores
 * a saved on-demand or podcast position. On pause it hides the modal state and unregisters those
 * listeners and updaters. Service events and two one-second DelayedTask timers become listener
 * callbacks, and attach must come before start and pause because both handlers dereference what
 * attach sets.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.lookup.AppStateLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.LiveUpdaterLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.PositionStoreLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ProgrammeLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.TrackUpdaterLookup;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.LiveProgrammeUpdater;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.OnLiveProgrammeChangedListener;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.NowPlayingTrackUpdater;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.OnNowPlayingTrackChangedListener;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionEntry;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionLookup;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionStore;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopService;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopServiceImpl;
import uk.co.quarator.android.iplayerradiov2.playback.util.PlaybackListenerAdaptor;
import uk.co.quarator.android.iplayerradiov2.podcast.playqueue.PlayQueueStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityAttachListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityPauseListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityStartListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.HasActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.PlaybackModalState;
import uk.co.quarator.android.media.PlaybackState;

public final class AlarmSoundController {

    private static final String TAG = "k";

    /**
     * Live timer callback: each timeout pushes the current wall-clock time to listeners through
     * onPosition.
     */
    private final SourceRefresh sourceRefresh = new SourceRefresh();
    /**
     * Handlers are created once and kept, so the instance passed to each add or register call is
     * the same one later passed to the matching remove or unregister call.
     */
    private final PlaybackService.AutoStopListener autoStopListener = new AutoStopHandler();
    private final PlaybackListener playbackListener = new PlaybackEventHandler();
    private final OnLiveProgrammeChangedListener liveProgrammeListener = new LiveProgrammeHandler();
    private final DelayedTask.DelayedTaskCallback positionRefresh = new PositionRefresh();
    private PlaybackService playbackService;
    private MediaPlaybackPositionStore positionStore;
    private LiveProgrammeUpdater liveUpdater;
    /**
     * Placeholder that reports no pending auto-stop until onAttach installs an
     * AutoStopServiceImpl.
     */
    private AutoStopService autoStopService = new NoAutoStop();
    /**
     * Held in a HashSet, so adding an equal listener again has no effect and notification order is
     * unspecified.
     */
    private Set<PlayerSourceListener> listeners = new HashSet<PlayerSourceListener>();
    private DelayedTask liveTimer;
    /**
     * Relays each now-playing track check from the track updater to every listener.
     */
    private OnNowPlayingTrackChangedListener trackListener = new OnNowPlayingTrackChangedListener() {
        @Override
        public void onNowPlayingTrackCheckRequired() {
            notifyTrackCheckRequired();
        }
    };
    private NowPlayingTrackUpdater trackUpdater;
    private StatsReporter statsReporter;
    /**
     * Wall-clock time of the last podcast heartbeat; it starts at 0, so the first podcast position
     * update reports one.
     */
    private long lastHeartbeatMillis;
    private DelayedTask autoStopTimer;
    private PlaybackModalState modalState = new PlaybackModalState();
    private PlayQueueStore playQueueStore;
    /**
     * Snapshot of the playing item taken on each start; later playback events do not refresh it,
     * unlike getPlayingItem, which asks the service every time.
     */
    private Playable currentPlayable;

    /**
     * Only registers lifecycle handlers and builds the timers; nothing touches the playback
     * service or updaters until attach has run.
     */
    public AlarmSoundController(HasActivityCallbacks host) {
        modalState.setListener(playbackListener);

        ActivityCallbacks callbacks = host.getActivityCallbacks();
        callbacks.addAttachListener(new ActivityAttachListener() {
            @Override
            public void onAttach(Activity activity) {
                playbackService = BBCiPlayerRadioApp.playbackServiceFrom(activity);
                playQueueStore = ProgrammeLookup.resolveProgramme(activity);

                statsReporter = StatsReporter.getInstance(activity);
                positionStore = lookupPositionStore(activity);
                liveUpdater = LiveUpdaterLookup.resolveLiveUpdater(activity);
                trackUpdater = TrackUpdaterLookup.resolveTrackUpdater(activity);

                // Replaces the NoAutoStop placeholder, so a pending auto-stop is only seen after
                // attach.
                autoStopService = new AutoStopServiceImpl(AppStateLookup.resolveAppState(activity));
            }
        });
        callbacks.addStartListener(new ActivityStartListener() {
            @Override
            public void onStart() {
                // Order matters: onActivityStart takes the currentPlayable snapshot and replays
                // state to listeners before the time push and position restore, and
                // restorePosition's hasPlayable check can rely on that snapshot.
                onActivityStart();
                notifyCurrentTime();
                restorePosition();
            }
        });
        callbacks.addPauseListener(new ActivityPauseListener() {
            @Override
            public void onPause() {
                // The modal state is hidden first, then programme and track updates stop and both
                // service listeners are removed.
                updateModalOnPause();

                stopProgrammeUpdates();
                stopTrackUpdates();
                unregisterPlaybackListener();
                unregisterAutoStopListener();
            }
        });

        // Both timers are bound to the host with a 1000 ms interval; the live one runs only while
        // a live item plays, the auto-stop one only while an auto-stop is pending.
        liveTimer = createLiveTimer(host);
        autoStopTimer = createAutoStopTimer(host);
    }

    private DelayedTask createAutoStopTimer(HasActivityCallbacks host) {
        // Its callback only notifies onAutoStopTick; it is resumed while an auto-stop is pending and
        // paused when it fires or is cancelled.
        return new DelayedTask(host, 1000L, positionRefresh);
    }

    /**
     * Its callback pushes the current time every second.
     */
    private DelayedTask createLiveTimer(HasActivityCallbacks host) {
        return new DelayedTask(host, 1000L, sourceRefresh);
    }

    /**
     * Only an EXPIRED error reaches listeners, as onPlaybackExpired; every other reason is dropped.
     */
    private void handlePlaybackError(PlayableId playableId, PlaybackListener.ErrorReason reason) {
        if (reason == PlaybackListener.ErrorReason.EXPIRED) {
            for (PlayerSourceListener listener : listeners) {
                listener.onPlaybackExpired(playableId);
            }
        }
    }

    /**
     * Completion is forwarded for every item type, with no filtering.
     */
    private void handlePlaybackComplete(PlayableId playableId) {
        for (PlayerSourceListener listener : listeners) {
            listener.onPlaybackComplete(playableId);
        }
    }

    /**
     * Filtering uses the service's current item, not playableId: progress reaches listeners only
     * for on-demand or podcast items, podcasts also trigger a rate-limited heartbeat, and a live
     * or null current item produces nothing.
     */
    private void handlePositionUpdate(PlayableId playableId, int position, int totalDuration) {
        Playable playable = playbackService.getCurrentPlayingItem();

        if (playable != null) {
            if (playable.isOnDemandOrPodcast()) {
                for (PlayerSourceListener listener : listeners) {
                    listener.onProgress(playableId, position, totalDuration);
                }
            }

            if (playable.isPodcast()) {
                sendHeartbeat();
            }
        }
    }

    private void sendHeartbeat() {
        long currenTime = System.currentTimeMillis();

        // Report a podcast heartbeat at most once every ten seconds.
        if (currenTime > lastHeartbeatMillis + 10000L) {
            // Example: with the last heartbeat at 100000, an update at 105000 fails 105000 >
            // 110000 and is skipped, while one at 110001 passes and moves the mark to 110001.
            lastHeartbeatMillis = currenTime;

            statsReporter.trackAction(null, "hb", "podcast");
        }
    }

    /**
     * Passes the service's current item and state, not the currentPlayable snapshot.
     */
    private void updateModalOnPause() {
        modalState.hide(playbackService.getCurrentPlayingItem(), playbackService.getPlaybackState());
    }

    private MediaPlaybackPositionStore lookupPositionStore(Context context) {
        return PositionStoreLookup.resolvePositionStore(context);
    }

    /**
     * Live state comes from the service's current item: a live item resumes the clock timer and
     * subscribes programme and track updates for its station, while anything else pauses and
     * unsubscribes; listeners are told only when a current item exists, and get that item's type.
     */
    private void handlePlayerStateUpdated(PlayableId id, PlaybackState state) {
        Playable playable = playbackService.getCurrentPlayingItem();

        if (playable != null) {
            Playable.PlayableType mediaType = playable.getType();

            if (playable.isLive()) {
                liveTimer.resume();
                startProgrammeUpdates(playable.getStationId());
                startTrackUpdates(playable.getStationId());
            } else {
                liveTimer.pause();
                stopProgrammeUpdates();
                stopTrackUpdates();
            }

            for (PlayerSourceListener listener : listeners) {
                listener.onPlayableChanged(id, state, mediaType);
            }
        }
    }

    /**
     * Unregisters first, so switching stations replaces the earlier registration of the shared
     * trackListener instead of adding a second one.
     */
    private void startTrackUpdates(StationId stationId) {
        stopTrackUpdates();

        trackUpdater.registerListener(trackListener, stationId);
    }

    private void stopTrackUpdates() {
        trackUpdater.unregisterListener(trackListener);
    }

    private void notifyProgrammeAllowed() {
        for (PlayerSourceListener listener : listeners) {
            listener.onProgrammeChangedNetworkAllowed();
        }
    }

    private void notifyProgrammeDisallowed() {
        for (PlayerSourceListener listener : listeners) {
            listener.onProgrammeChangedNetworkDisallowed();
        }
    }

    private void notifyTrackCheckRequired() {
        for (PlayerSourceListener listener : listeners) {
            listener.onNowPlayingTrackCheckRequired();
        }
    }

    private void onActivityStart() {
        // Acquire the latest playable state.
        currentPlayable = playbackService.getCurrentPlayingItem();
        // Uses the snapshot just taken; a null snapshot leaves the live timer and updaters as they
        // were.
        resumeLiveTracking();

        // Added here and removed in the pause handler, so service events reach this controller
        // only between start and pause.
        playbackService.addPlaybackListener(playbackListener);
        playbackService.addAutoStopListener(autoStopListener);

        modalState.show(playbackService.getCurrentPlayingItem(), playbackService.getPlaybackState());

        notifyStationProgrammeChanged();

        // Resumes the tick timer for an auto-stop that was set while unregistered, because
        // onAutoStopSet is only received between start and pause.
        startAutoStopIfNeeded();

        // Each listener gets resumeCurrent and then onAutoStopChanged, after the timers and
        // updaters have been set up.
        for (PlayerSourceListener listener : listeners) {
            listener.resumeCurrent();
            listener.onAutoStopChanged();
        }
    }

    private void startAutoStopIfNeeded() {
        if (autoStopService.willAutoStop()) {
            autoStopTimer.resume();
        }
    }

    private void notifyStationProgrammeChanged() {
        // Fires the allowed callback straight away for live items so listeners get onProgrammeChangedNetworkAllowed
        // without waiting for the updater.
        if (currentPlayable != null && currentPlayable.isLive()) {
            liveProgrammeListener.onStationProgrammeChangedAndNetworkRequestAllowed();
        }
    }

    /**
     * Same live or non-live switch as handlePlayerStateUpdated, but driven by the start-time
     * snapshot and without notifying listeners.
     */
    private void resumeLiveTracking() {
        if (currentPlayable != null) {
            if (currentPlayable.isLive()) {
                liveTimer.resume();
                startProgrammeUpdates(currentPlayable.getStationId());
                startTrackUpdates(currentPlayable.getStationId());
            } else {
                liveTimer.pause();
                stopProgrammeUpdates();
                stopTrackUpdates();
            }
        }
    }

    /**
     * Like startTrackUpdates, it unregisters the shared liveProgrammeListener before registering
     * it for the new station.
     */
    private void startProgrammeUpdates(StationId stationId) {
        stopProgrammeUpdates();

        liveUpdater.registerListener(liveProgrammeListener, stationId);
    }

    private void unregisterPlaybackListener() {
        playbackService.removePlaybackListener(playbackListener);
    }

    private void unregisterAutoStopListener() {
        playbackService.removeAutoStopListener(autoStopListener);
    }

    private void stopProgrammeUpdates() {
        liveUpdater.unregisterListener(liveProgrammeListener);
    }

    /**
     * A listener added after start receives only later events and ticks, not the replay that start
     * performs.
     */
    public void addListener(PlayerSourceListener listener) {
        listeners.add(listener);
    }

    public Playable getCurrentPlayable() {
        return currentPlayable;
    }

    public PlaybackService getPlaybackService() {
        return playbackService;
    }

    /**
     * Reflects the snapshot from the last start, not the service's current state.
     */
    public boolean hasCurrentPlayable() {
        return currentPlayable != null;
    }

    /**
     * Called on every start and on each live-timer timeout.
     */
    private void notifyCurrentTime() {
        for (PlayerSourceListener listener : listeners) {
            listener.onPosition(now());
        }
    }

    private void notifyRefresh() {
        for (PlayerSourceListener listener : listeners) {
            listener.onAutoStopTick();
        }
    }

    /**
     * hasPlayable also accepts the start snapshot, but the item examined is read from the service;
     * live items are skipped.
     */
    private void restorePosition() {
        if (hasPlayable()) {
            Playable playable = getPlayingItem();

            if (playable.isOnDemandOrPodcast()) {
                try {
                    notifyRestoredPosition(playable);
                } catch (MediaPlaybackPositionLookup.PositionEntryNotFoundException e) {
                    // No stored position for this item; nothing to restore.
                }
            }
        }
    }

    /**
     * The entry's position and duration are narrowed to int by a plain cast before reaching
     * listeners as onProgress.
     */
    private void notifyRestoredPosition(Playable playable) throws MediaPlaybackPositionLookup.PositionEntryNotFoundException {
        PlayableId playableId = playable.getPlayableId();
        MediaPlaybackPositionEntry entry = positionStore.getPositionEntryForPlayable(playableId);
        int position = (int) entry.position;
        int duration = (int) entry.duration;

        for (PlayerSourceListener listener : listeners) {
            listener.onProgress(playableId, position, duration);
        }
    }

    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * True if the service has an item now or the last start captured one.
     */
    public boolean hasPlayable() {
        return hasPlayingItem() || hasCurrentPlayable();
    }

    private boolean hasPlayingItem() {
        return playbackService.getCurrentPlayingItem() != null;
    }

    public Playable getPlayingItem() {
        return playbackService.getCurrentPlayingItem();
    }

    /**
     * The seek is ignored when the service has no current item.
     */
    public void seekTo(long positionMillis) {
        if (playbackService.getCurrentPlayingItem() != null) {
            playbackService.seekTo(positionMillis);
        }
    }

    /**
     * Only forwards to the service; timer and listener updates happen in AutoStopHandler when the
     * service reports the change.
     */
    public void setAutoStopAt(long timeMillis) {
        playbackService.setAutoStopAt(timeMillis);
    }

    public void cancelAutoStop() {
        playbackService.cancelAutoStop();
    }

    /**
     * Receiver of every event this controller fans out; NullPlayerSourceListener supplies empty
     * bodies for all of them.
     */
    public interface PlayerSourceListener {

        void onAutoStopChanged();

        void onPosition(long currentTime);

        void onPlaybackComplete(PlayableId playableId);

        void onProgress(PlayableId playableId, int progress, int totalDuration);

        void onPlayableChanged(PlayableId playableId, PlaybackState playerState, Playable.PlayableType mediaType);

        void onAutoStopTick();

        void onPlaybackExpired(PlayableId playableId);

        void resumeCurrent();

        void onProgrammeChangedNetworkAllowed();

        void onProgrammeChangedNetworkDisallowed();

        void onNowPlayingTrackCheckRequired();
    }

    /**
     * Routes only the four overridden callbacks; any others keep the adaptor's behaviour.
     */
    private class PlaybackEventHandler extends PlaybackListenerAdaptor {

        @Override
        public void onPlayerStateUpdated(PlayableId playableId, PlaybackState newState,
                PlaybackState oldState) {
            handlePlayerStateUpdated(playableId, newState);
        }

        @Override
        public void onPositionUpdate(PlayableId playableId, int position, int totalDuration) {
            handlePositionUpdate(playableId, position, totalDuration);
        }

        @Override
        public void onPlaybackComplete(PlayableId playableId) {
            handlePlaybackComplete(playableId);
        }

        @Override
        public void onPlaybackError(PlayableId playableId, PlaybackListener.ErrorReason reason) {
            handlePlaybackError(playableId, reason);
        }
    }

    private class SourceRefresh implements DelayedTask.DelayedTaskCallback {

        @Override
        public void onTimeout() {
            notifyCurrentTime();
        }
    }

    /**
     * Maps updater notifications onto listener callbacks; start also calls the allowed method
     * directly for live items.
     */
    private class LiveProgrammeHandler implements OnLiveProgrammeChangedListener {

        @Override
        public void onStationProgrammeChangedAndNetworkRequestAllowed() {
            notifyProgrammeAllowed();
        }

        @Override
        public void onStationProgrammeChangedAndNetworkRequestDisallowed() {
            notifyProgrammeDisallowed();
        }
    }

    private class AutoStopHandler implements PlaybackService.AutoStopListener {

        @Override
        public void onAutoStopSet(long timeMillis) {
            // Listeners hear of the new time first and then the one-second ticks begin; a second
            // set while running just calls resume again.
            notifyListeners();
            autoStopTimer.resume();
        }

        private void notifyListeners() {
            for (PlayerSourceListener listener : listeners) {
                listener.onAutoStopChanged();
            }
        }

        @Override
        public void onAutoStop(boolean cancel) {
            // Both a fired and a cancelled auto-stop pause the refresh timer, and listeners get
            // onAutoStopChanged each time.
            notifyListeners();
            autoStopTimer.pause();
        }

        @Override
        public void onAutoStopCancelled() {
            notifyListeners();
            autoStopTimer.pause();
        }
    };

    /**
     * Placeholder used before attach: no pending auto-stop and zero time remaining.
     */
    private static class NoAutoStop implements AutoStopService {

        @Override
        public boolean willAutoStop() {
            return false;
        }

        @Override
        public long getAutoStopTimeRemaining() {
            return 0;
        }
    };

    private class PositionRefresh implements DelayedTask.DelayedTaskCallback {

        @Override
        public void onTimeout() {
            notifyRefresh();
        }
    }

    /**
     * Empty bodies for every callback, for callers that need a listener but ignore some or all
     * events.
     */
    public static class NullPlayerSourceListener implements PlayerSourceListener {

        @Override
        public void onAutoStopChanged() {
        }

        @Override
        public void onPosition(long currentTime) {
        }

        @Override
        public void onPlaybackComplete(PlayableId playableId) {
        }

        @Override
        public void onProgress(PlayableId playableId, int progress, int totalDuration) {
        }

        @Override
        public void onPlayableChanged(PlayableId playableId,
                PlaybackState playerState,
                Playable.PlayableType mediaType) {
        }

        @Override
        public void onAutoStopTick() {
        }

        @Override
        public void onPlaybackExpired(PlayableId playableId) {
        }

        @Override
        public void resumeCurrent() {
        }

        @Override
        public void onProgrammeChangedNetworkAllowed() {
        }

        @Override
        public void onProgrammeChangedNetworkDisallowed() {
        }

        @Override
        public void onNowPlayingTrackCheckRequired() {
        }
    };
}
