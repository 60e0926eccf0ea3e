/*
 * Implements the player API by turning calls into commands on PlaybackController and events on a
 * shared EventBus. load stores the session and resolves its content identifier asynchronously; if
 * the session is still current, start keeps the selection, has the controller load it, publishes
 * the mode change and position, and plays when autoplay is set. Three bus listeners react to
 * ended, metadata and content session events, either republishing the current selection or failing
 * playback. Listener registration is delegated to EventBridge, except lifecycle listeners, which
 * go to PlayStateBroadcaster.
 */
package uk.co.quarator.smpan;

import java.util.List;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.audio.events.VolumeEvent;
import uk.co.quarator.smpan.eventhandlers.PlaybackEndedEvent;
import uk.co.quarator.smpan.eventhandlers.PlaybackStateListener;
import uk.co.quarator.smpan.eventhandlers.PositionSyncListener;
import uk.co.quarator.smpan.events.MediaMetadata;
import uk.co.quarator.smpan.listeners.PlayStateBroadcaster;
import uk.co.quarator.smpan.playback.ContentSession;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.PlaybackSession;
import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.player.error.PlaybackError;
import uk.co.quarator.smpan.player.events.FatalErrorEvent;
import uk.co.quarator.smpan.player.events.MediaResolvedEvent;
import uk.co.quarator.smpan.player.events.ModeChangeEvent;
import uk.co.quarator.smpan.player.events.SeekRequest;
import uk.co.quarator.smpan.player.media.MediaSelection;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.model.MediaContentIdentifier;
import uk.co.quarator.smpan.preferences.PlaybackPreferences;
import uk.co.quarator.smpan.ui.chrome.PlayoutWindowController;
import uk.co.quarator.smpan.ui.fullscreen.FullScreenController;

/**
 * The SmpPlayer that SmpFactory builds. Commands go to the playback state machine
 * (PlaybackController); its events reach the listeners through EventBridge.
 */
public final class PlayerController implements SmpPlayer {

    /**
     * Bus event: loading or buffering ended in a playback failure.
     */
    public static final class BufferingEvent {
    }

    /**
     * This is the bus passed in by the factory; every event published here and every subscription
     * made in the constructor goes through it.
     */
    private final EventBus eventBus;
    /**
     * Receives play, pause, stop, load, position updates, volume changes and error dispatches from
     * this class.
     */
    private final PlaybackController playbackController;
    /**
     * The same instance that the factory gives to PlaybackController; setVolume records the level
     * here even when no player exists yet.
     */
    private final PlayerSettings settings;
    private final EventBridge eventBridge;
    private final PlayStateBroadcaster playStateBroadcaster;
    private final FullScreenController fullScreenController;
    private final PlayoutWindowController playoutWindowController;
    /**
     * The bus holds its listeners weakly, so whatever listens on it for this player is kept here.
     */
    private final List<Object> busListeners;
    /**
     * Each PlaybackEndedEvent republishes the current selection through loadSelection; the
     * listener is held in a field so it lives as long as this controller.
     */
    private final EventBus.Listener<PlaybackEndedEvent> loadListener = new EventBus.Listener<PlaybackEndedEvent>() {
        @Override
        public void invoke(PlaybackEndedEvent event) {
            loadSelection();
        }
    };
    /**
     * A MediaMetadata event fails playback, using the event's identifier both to build the
     * PlaybackError and as the reason.
     */
    private final EventBus.Listener<MediaMetadata> playbackErrorListener = new EventBus.Listener<MediaMetadata>() {
        @Override
        public void invoke(MediaMetadata event) {
            fail(new PlaybackError(event.identifier), event.identifier);
        }
    };
    /**
     * A ContentSession event fails playback in the same way, with the session id as both the error
     * source and the reason.
     */
    private final EventBus.Listener<ContentSession> loadErrorListener = new EventBus.Listener<ContentSession>() {
        @Override
        public void invoke(ContentSession event) {
            fail(new PlaybackError(event.getSessionId()), event.getSessionId());
        }
    };
    /**
     * The session from the latest load; the resolution callbacks compare against it to drop
     * results for sessions that have since been replaced.
     */
    private PlaybackSession session;
    /**
     * The resolved media for the current session; it is null from load until resolution succeeds,
     * so loadSelection publishes nothing in between.
     */
    private MediaSelection selection;
    /**
     * Both are rebuilt on a load whose session has a player core; on other loads they keep their
     * earlier values.
     */
    private PlaybackStateListener playbackStateListener;
    private PositionSyncListener positionSyncListener;

    PlayerController(EventBus eventBus, PlaybackController playbackController, PlayerSettings settings,
                     FullScreenController fullScreenController, PlayoutWindowController playoutWindowController,
                     List<Object> busListeners) {
        this.eventBus = eventBus;
        this.playbackController = playbackController;
        this.settings = settings;
        this.fullScreenController = fullScreenController;
        this.playoutWindowController = playoutWindowController;
        this.busListeners = busListeners;
        // These are built here rather than injected, so each controller has its own bridge and its
        // own broadcaster, the broadcaster with a fresh PlaybackPreferences.
        eventBridge = new EventBridge(eventBus, this);
        playStateBroadcaster = new PlayStateBroadcaster(new PlaybackPreferences(), eventBus);
        // Subscribed at construction, before any load, which is why loadSelection must cope with a
        // null selection.
        eventBus.subscribe(PlaybackEndedEvent.class, loadListener);
        eventBus.subscribe(MediaMetadata.class, playbackErrorListener);
        eventBus.subscribe(ContentSession.class, loadErrorListener);
    }

    /**
     * Stops what plays now, resolves the session's content, then loads it at the session's
     * position; with autoplay set, playback starts once the media is ready.
     */
    @Override
    public void load(final PlaybackSession session) {
        playbackController.stop();
        this.session = session;
        // Clearing the old selection keeps loadSelection from publishing the previous item while
        // this one resolves.
        this.selection = null;
        if (session.getPlayerCore() != null) {
            playbackStateListener = new PlaybackStateListener(session.getPlayerCore(), eventBus);
            positionSyncListener = new PositionSyncListener(session.getPlayerCore(), eventBus);
        }
        // Resolution may complete later, so both callbacks check that this session is still
        // current: after load(A) then load(B), a late answer for A is ignored.
        session.getMediaContentIdentifier().resolve(new MediaContentIdentifier.ResolutionCallback() {
            @Override
            public void onResolved(MediaSelection selection) {
                if (PlayerController.this.session == session) {
                    start(session, selection);
                }
            }

            @Override
            public void onFailed(ErrorDetails error) {
                if (PlayerController.this.session == session) {
                    // On failure the error is published as a SeekRequest with its description, and
                    // the position is set to the session's before the error is dispatched to the
                    // state machine.
                    eventBus.publish(new SeekRequest(error, error.getDescription()));
                    playbackController.updatePosition(session.getMediaPosition());
                    playbackController.dispatch(error);
                }
            }
        });
    }

    private void start(PlaybackSession session, MediaSelection selection) {
        // The selection is stored before anything is published, so loadSelection sees it from this
        // point on.
        this.selection = selection;
        eventBus.publish(new MediaResolvedEvent(selection));
        // Sessions without media options are treated as audio: mediaType is AUDIO unless
        // getMediaOptions supplies another.
        PlaybackModeChange.MediaType mediaType = session.getMediaOptions() != null
                ? session.getMediaOptions().getMediaType() : PlaybackModeChange.MediaType.AUDIO;
        PlaybackModeChange modeChange = new PlaybackModeChange(session.getMode(), mediaType, session.getMediaIdentifier());
        // The controller loads the selection before the session's mode listener and the bus hear
        // of the mode change; the position is set after the load, and play comes last, only when
        // autoplay is set.
        playbackController.load(selection, session.getMode());
        if (session.getModeChangeListener() != null) {
            session.getModeChangeListener().onModeChanged(modeChange);
        }
        eventBus.publish(modeChange);
        playbackController.updatePosition(session.getMediaPosition());
        if (session.isAutoplay()) {
            play();
        }
    }

    /**
     * Run when the state machine enters the state that loads media: the player gets the item.
     */
    private void loadSelection() {
        // Before resolution, or right after a new load, there is nothing to publish, so the event
        // is ignored.
        if (selection != null) {
            eventBus.publish(new ModeChangeEvent(selection.mediaItem, session.getMediaIdentifier()));
        }
    }

    /**
     * There is no other source to fail over to, so a player error ends playback with an error.
     */
    private void fail(ErrorDetails error, String reason) {
        // Every failure follows the same order: FatalErrorEvent, then BufferingEvent, then the
        // error goes to the state machine.
        eventBus.publish(new FatalErrorEvent(error, reason));
        eventBus.publish(new BufferingEvent());
        playbackController.dispatch(error);
    }

    @Override
    public void play() {
        playbackController.play();
    }

    @Override
    public void pause() {
        playbackController.pause();
    }

    @Override
    public void stop() {
        playbackController.stop();
    }

    @Override
    public void seekTo(Position position) {
        // Seeking goes through the bus as the domain SeekRequest, which is a different class from
        // the player.events SeekRequest published when resolution fails; PlaybackController is not
        // called here.
        eventBus.publish(new uk.co.quarator.smpan.domain.requests.SeekRequest(position));
    }

    @Override
    public void setVolume(float volume) {
        // The level is stored first so it outlives the current player; a live player is updated
        // only when the controller has one, and VolumeEvent is published either way.
        settings.setVolume(volume);
        if (playbackController.getPlayer() != null) {
            playbackController.setVolume(volume);
        }
        eventBus.publish(new VolumeEvent(volume));
    }

    @Override
    public void suspend() {
        // Suspending only pauses, so the session and selection are kept.
        pause();
    }

    @Override
    public FullScreenController getFullScreenController() {
        return fullScreenController;
    }

    @Override
    public PlayoutWindowController getPlayoutWindowController() {
        return playoutWindowController;
    }

    @Override
    public void addMediaListener(MediaListener mediaListener) {
        // Media, status, ended, error, loading, paused, playing, seeking, completion and progress
        // listeners are all handed to EventBridge, on add and on remove alike.
        eventBridge.addMediaListener(mediaListener);
    }

    @Override
    public void removeMediaListener(MediaListener mediaListener) {
        eventBridge.removeMediaListener(mediaListener);
    }

    @Override
    public void addStatusListener(StatusListener statusListener) {
        eventBridge.addStatusListener(statusListener);
    }

    @Override
    public void removeStatusListener(StatusListener statusListener) {
        eventBridge.removeStatusListener(statusListener);
    }

    @Override
    public void addEndedListener(PlayerEvents.EndedListener endedListener) {
        eventBridge.addEndedListener(endedListener);
    }

    @Override
    public void removeEndedListener(PlayerEvents.EndedListener endedListener) {
        eventBridge.removeEndedListener(endedListener);
    }

    @Override
    public void addErrorListener(PlayerEvents.ErrorListener errorListener) {
        eventBridge.addErrorListener(errorListener);
    }

    @Override
    public void removeErrorListener(PlayerEvents.ErrorListener errorListener) {
        eventBridge.removeErrorListener(errorListener);
    }

    @Override
    public void addLoadingListener(PlayerEvents.LoadingListener loadingListener) {
        eventBridge.addLoadingListener(loadingListener);
    }

    @Override
    public void removeLoadingListener(PlayerEvents.LoadingListener loadingListener) {
        eventBridge.removeLoadingListener(loadingListener);
    }

    @Override
    public void addPausedListener(PlayerEvents.PausedListener pausedListener) {
        eventBridge.addPausedListener(pausedListener);
    }

    @Override
    public void removePausedListener(PlayerEvents.PausedListener pausedListener) {
        eventBridge.removePausedListener(pausedListener);
    }

    @Override
    public void addPlayingListener(PlayerEvents.PlayingListener playingListener) {
        eventBridge.addPlayingListener(playingListener);
    }

    @Override
    public void removePlayingListener(PlayerEvents.PlayingListener playingListener) {
        eventBridge.removePlayingListener(playingListener);
    }

    @Override
    public void addSeekingListener(PlayerEvents.SeekingListener seekingListener) {
        eventBridge.addSeekingListener(seekingListener);
    }

    @Override
    public void removeSeekingListener(PlayerEvents.SeekingListener seekingListener) {
        eventBridge.removeSeekingListener(seekingListener);
    }

    @Override
    public void addCompletionListener(PlayerEvents.CompletionListener completionListener) {
        eventBridge.addCompletionListener(completionListener);
    }

    @Override
    public void removeCompletionListener(PlayerEvents.CompletionListener completionListener) {
        eventBridge.removeCompletionListener(completionListener);
    }

    @Override
    public void addProgressListener(ProgressListener progressListener) {
        eventBridge.addProgressListener(progressListener);
    }

    @Override
    public void removeProgressListener(ProgressListener progressListener) {
        eventBridge.removeProgressListener(progressListener);
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        // Lifecycle listeners are the one kind handled by PlayStateBroadcaster rather than
        // EventBridge.
        playStateBroadcaster.addListener(listener);
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        playStateBroadcaster.removeListener(listener);
    }
}
