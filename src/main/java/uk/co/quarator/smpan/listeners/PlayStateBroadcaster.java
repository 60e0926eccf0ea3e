/*
 * Drives LifecycleListener callbacks from two sources. start() and stop() set the playing
 * preference and call onPreparing or onReady. PlayerState events choose between onStopping and
 * onReleased, and a ModeChangeEvent clears the stored state first. start() publishes EndEvent and
 * stop() publishes StartEvent after updating the preference.
 */
package uk.co.quarator.smpan.listeners;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.PlayerListener.LifecycleListener;
import uk.co.quarator.smpan.events.EndEvent;
import uk.co.quarator.smpan.events.StartEvent;
import uk.co.quarator.smpan.playback.control.PlayerState;
import uk.co.quarator.smpan.player.events.ModeChangeEvent;
import uk.co.quarator.smpan.preferences.PlaybackPreferences;

/**
 * Keeps LifecycleListeners in step with two inputs: the playing flag in PlaybackPreferences and
 * the last PlayerState seen on the bus.
 */
public class PlayStateBroadcaster {

    private PlaybackPreferences playbackPreferences;
    private List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();
    /**
     * Null until the first PlayerState arrives, and null again after each ModeChangeEvent. Only
     * its ready flag is read.
     */
    private PlayerState playerState;
    private final EventBus.Listener<PlayerState> playerStateListener;
    private final EventBus.Listener<ModeChangeEvent> playFlagListener;
    private EventBus eventBus;

    public PlayStateBroadcaster(final PlaybackPreferences playbackPreferences, EventBus eventBus) {
        this.playbackPreferences = playbackPreferences;
        this.eventBus = eventBus;
        playerStateListener = new EventBus.Listener<PlayerState>() {
            @Override
            public void invoke(PlayerState e) {
                updatePlayerState(e);
            }

            public void updatePlayerState(PlayerState e) {
                onPlayerStateChanged(e);
            }
        };
        eventBus.subscribe(PlayerState.class, playerStateListener);

        playFlagListener = new EventBus.Listener<ModeChangeEvent>() {
            @Override
            public void invoke(ModeChangeEvent e) {
                onModeChanged(e);
            }

            // A mode change forgets the last known state
            public void onModeChanged(ModeChangeEvent e) {
                onPlayerStateChanged(null);
            }
        };
        eventBus.subscribe(ModeChangeEvent.class, playFlagListener);
    }

    /**
     * Listeners get onPreparing before the preference becomes true and before EndEvent is
     * published on the bus.
     */
    public void start() {
        for (LifecycleListener l : listeners) {
            l.onPreparing();
        }
        playbackPreferences.setPlaying(true);
        eventBus.publish(new EndEvent());
    }
    
    /**
     * Mirrors start(): every listener gets onReady, then the preference is cleared and StartEvent
     * is published.
     */
    public void stop() {
        for (LifecycleListener l : listeners) {
            l.onReady();
        }
        playbackPreferences.setPlaying(false);
        eventBus.publish(new StartEvent());
    }
    
    public void removeListener(LifecycleListener l) {
        listeners.remove(l);
    }

    public void addListener(LifecycleListener l) {
        listeners.add(l);
        // Replays the current preference first and then the PlayerState outcome, so a late
        // listener gets the same two signals as earlier ones. For example, a true playing
        // preference with no state yet gives onPreparing, then onReleased.
        if (playbackPreferences.isPlaying()) {
            l.onPreparing();
        } else {
            l.onReady();
        }
        notifyListener(l);
    }

    /**
     * The new state is stored before looping because notifyListener reads it through isPlaying().
     * A null state makes every listener get onReleased.
     */
    private void onPlayerStateChanged(PlayerState state) {
        this.playerState = state;
        for (LifecycleListener l : listeners) {
            notifyListener(l);
        }
    }

    private void notifyListener(LifecycleListener listener) {
        if (isPlaying()) {
            listener.onStopping();
        } else {
            listener.onReleased();
        }
    }

    private boolean isPlaying() {
        // A null state, either before any PlayerState or after a mode change, counts as not
        // ready.
        return playerState != null && playerState.ready;
    }

}
