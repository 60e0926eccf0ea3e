/*
 * Coordinates playback of a media selection: it wires a PlaybackCoordinator, a PlayerConnection
 * and the bus listeners, loads items into the connected Player, and turns play, pause, stop, seek
 * and position updates into coordinator calls and bus events. Player callbacks reach the
 * coordinator through PlaybackCoordinatorAdapter; seek requests and mode changes arrive from the
 * event bus. The latest PlaybackSnapshot is kept so position updates can rebuild it. load must be
 * called before refresh, a ModeChangeEvent or applyMedia, since they read the stored selection.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.Analytics;
import uk.co.quarator.smpan.PlayerSettings;
import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.player.media.MediaSelection;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.events.ModeChangeEvent;
import uk.co.quarator.smpan.domain.requests.SeekRequest;
import uk.co.quarator.smpan.events.PauseEvent;
import uk.co.quarator.smpan.events.PlayEvent;
import uk.co.quarator.smpan.events.SnapshotEvent;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.playback.control.PlayerHost;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.i.state.PlaybackCoordinator;
import uk.co.quarator.smpan.time.Clock;
import uk.co.quarator.smpan.time.TimeSource;

public final class PlaybackController {
    public final Clock clock;
    public final TimeSource positionRefresh;
    public final TimeSource pauseTimeout;
    public final PlaybackCoordinator stateDispatcher;
    public final PlayerSettings settings;
    public final Analytics liveWindowSeeking;
    private final EventBus eventBus;
    private final PlayerConnection playerConnection;
    private final PlaybackCoordinatorAdapter eventSink;
    private final EventBus.Listener<SeekRequest> seekListener;
    public MediaSelection media;
    public boolean active;
    private final PlayerEventBinder playerBinder;
    private final PositionSynchronizer playbackHandler;
    private final EventBus.Listener<ModeChangeEvent> modeListener;
    private PlaybackSnapshot snapshot;
    private PlaybackModeChange.Mode mode;

    public PlaybackController(
            PlayerHost playerHost,
            Clock clock,
            TimeSource positionRefresh,
            EventBus eventBus,
            TimeSource toleranceSource,
            PlayerSettings settings,
            Analytics liveWindowSeeking,
            TimeSource pauseTimeout)
    {
        this.eventBus = eventBus;
        this.clock = clock;
        this.positionRefresh = positionRefresh;
        this.settings = settings;
        this.liveWindowSeeking = liveWindowSeeking;
        this.pauseTimeout = pauseTimeout;

        // Created first because the adapter, and through it the player connection, forward player
        // callbacks to it.
        stateDispatcher = new PlaybackCoordinator(eventBus);

        eventSink = new PlaybackCoordinatorAdapter(stateDispatcher);

        playerConnection = new PlayerConnection(playerHost, eventBus, settings, eventSink);

        seekListener = new SeekRequestHandler(this);
        eventBus.subscribe(SeekRequest.class, seekListener);

        // The binder and synchronizer receive this controller before construction finishes; they
        // only subscribe to the bus here and call back into it once events arrive.
        playerBinder = new PlayerEventBinder(this, eventBus);

        playbackHandler = new PositionSynchronizer(this, eventBus, toleranceSource);

        modeListener = new EventBus.Listener<ModeChangeEvent>() {
            @Override public void invoke(ModeChangeEvent o) {
                onModeChangeEvent(o);
            }

            public void onModeChangeEvent(ModeChangeEvent o) {
                // A mode change reloads the event's item, but the player is still taken from the
                // stored selection.
                applyMedia(o.getMediaItem());
            }
        };
        eventBus.subscribe(ModeChangeEvent.class, modeListener);
        // Attached last, after every listener above is subscribed.
        stateDispatcher.attach(PlaybackController.this, eventBus);
    }

    public void clearSnapshot() {
        snapshot = null;
    }

    public void load(MediaSelection media, PlaybackModeChange.Mode mode) {
        this.mode = mode;
        this.media = media;
        applyMedia(media.mediaItem);
    }

    public void refresh() {
        applyMedia(media.mediaItem);
    }

    public void seekTo(Position position) {
        stateDispatcher.seekTo(position);
    }

    @Override public final String toString() {
        return stateDispatcher.toString();
    }

    private void applyMedia(MediaItem item) {
        // A selection carrying its own player replaces the connected one, releasing the previous
        // player if it is a different object.
        if (media.player != null) {
            playerConnection.attachPlayer(media.player);
        }
        Player player = getPlayer();
        // With no player connected the item is not loaded and nothing is reported.
        if (player != null) {
            player.load(item);
        }
    }

    public final void play() {
        // The PlayEvent is published before the coordinator changes state.
        eventBus.publish(new PlayEvent());
        stateDispatcher.play();
    }

    public final void updatePosition(Position newPosition) {
        if (snapshot != null) {
            // Only the position changes; start time, timeline and live flag are kept. Nothing
            // happens before the first setSnapshot.
            snapshot = new PlaybackSnapshot(snapshot.getStartTime(), newPosition, snapshot.getTimeline(), snapshot.isLive());
        }
        stateDispatcher.updatePosition(newPosition);
    }

    public final void pause() {
        // Cleared before PauseEvent is published, so subscribers reading active see false.
        active = false;
        eventBus.publish(new PauseEvent());
        stateDispatcher.pause();
    }

    public final void stop() {
        stateDispatcher.stop();
    }

    public void dispatch(ErrorDetails command) {
        stateDispatcher.dispatch(command);
    }

    public PlaybackModeChange.Mode getMode() {
        return mode;
    }

    public void setSnapshot(PlaybackSnapshot snapshot) {
        // Stored before publishing so any updatePosition made in response rebuilds from this
        // snapshot; PlayerEventBinder and PositionSynchronizer listen for SnapshotEvent.
        this.snapshot = snapshot;
        SnapshotEvent snapshotEvent = new SnapshotEvent(snapshot);
        eventBus.publish(snapshotEvent);
    }

    public Player getPlayer() {
        return playerConnection.getPlayer();
    }

    public void detachPlayer() {
        playerConnection.disconnect();
    }

    public void attachPlayer() {
        playerConnection.connect();
    }

    public void setVolume(float vol) {
        // Requires a connected player; after detachPlayer getPlayer returns null.
        getPlayer().setVolume(vol);
    }
}
