/*
 * Turns typed events posted on an EventBus into calls on the listener interfaces declared in
 * PlayerListener. Each add method builds one or more subscribers that call the caller's listener,
 * subscribes each under its event class, and stores it in a map keyed by that listener. The
 * matching remove method takes those subscribers back out of the maps and unsubscribes them under
 * the same classes. The leavingPlaying, onLoadStopped and leavingError callbacks come from
 * StateTransition subscribers that test the from state, while every other callback fires directly
 * on its event classes. Only the status, media, progress and error callbacks receive data from the
 * event; the rest get none.
 */
package uk.co.quarator.smpan;

import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.PlayerListener.MediaListener;
import uk.co.quarator.smpan.PlayerListener.PlayerEvents;
import uk.co.quarator.smpan.PlayerListener.ProgressListener;
import uk.co.quarator.smpan.PlayerListener.StatusListener;
import uk.co.quarator.smpan.events.ProgressUpdate;
import uk.co.quarator.smpan.events.SnapshotEvent;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.playback.model.ProgressEvent;
import uk.co.quarator.smpan.i.state.StateTransition;
import uk.co.quarator.smpan.playback.state.ActiveState;
import uk.co.quarator.smpan.playback.state.IdleState;
import uk.co.quarator.smpan.playback.state.LoadingState;
import uk.co.quarator.smpan.playback.state.PausingState;
import uk.co.quarator.smpan.playback.state.PreparedState;
import uk.co.quarator.smpan.playback.state.ReleasingState;
import uk.co.quarator.smpan.playback.state.SeekingState;
import uk.co.quarator.smpan.playback.state.StartingState;
import uk.co.quarator.smpan.playback.state.TimedState;

public class EventBridge {

    /**
     * Each map below pairs a caller's listener with the subscriber an add method built for it,
     * because unsubscribe needs that same anonymous instance and nothing else holds it. Keys use
     * the listener's own equals and hashCode, and adding one listener twice replaces its entry, so
     * remove can then find only the later subscriber.
     */
    private Map<PlayerEvents.PlayingListener, EventBus.Listener<ReleasingState>> playingListeners = new HashMap<>();
    private Map<PlayerEvents.PausedListener, EventBus.Listener<TimedState>> pausedListeners = new HashMap<>();
    /**
     * Filled by addPausedListener alongside pausedListeners and keyed by the same PausedListener,
     * holding the IdleState subscriber that also calls onPaused().
     */
    private Map<PlayerEvents.PausedListener, EventBus.Listener<IdleState>> stoppedListeners = new HashMap<>();
    private Map<PlayerEvents.LoadingListener, EventBus.Listener<IdleState>> loadingListeners = new HashMap<>();
    private Map<PlayerEvents.SeekingListener, EventBus.Listener<ProgressUpdate>> seekingListeners = new HashMap<>();
    private Map<PlayerEvents.EndedListener, EventBus.Listener<StartingState>> endedListeners = new HashMap<>();
    private Map<PlayerEvents.CompletionListener, EventBus.Listener<PreparedState>> completionListeners = new HashMap<>();
    private Map<StatusListener, EventBus.Listener<PlaybackModeChange>> statusListeners = new HashMap<>();
    /**
     * loadingStateListeners, bufferingListeners, readyListeners and loadingStateChangeListeners
     * are all filled by one addLoadingListener call, holding its SeekingState, ActiveState,
     * LoadingState and StateTransition subscribers respectively.
     */
    private Map<PlayerEvents.LoadingListener, EventBus.Listener<SeekingState>> loadingStateListeners = new HashMap<>();
    private Map<PlayerEvents.LoadingListener, EventBus.Listener<ActiveState>> bufferingListeners = new HashMap<>();
    private Map<PlayerEvents.LoadingListener, EventBus.Listener<LoadingState>> readyListeners = new HashMap<>();
    /**
     * Holds the StateTransition subscriber behind leavingPlaying(); it needs its own map because
     * one playing listener owns two subscribers of different event types.
     */
    private Map<PlayerEvents.PlayingListener, EventBus.Listener<StateTransition>> playingStateListeners = new HashMap<>();
    private Map<PlayerEvents.LoadingListener, EventBus.Listener<StateTransition>> loadingStateChangeListeners = new HashMap<>();
    /**
     * Values here are ProgressForwarder instances stored under the interface type.
     */
    private Map<ProgressListener, EventBus.Listener<SnapshotEvent>> progressListeners = new HashMap<>();
    private Map<MediaListener, EventBus.Listener<ProgressEvent>> mediaListeners = new HashMap<>();
    /**
     * errorStateListeners keeps the StateTransition subscriber behind leavingError() and
     * errorListeners the PausingState subscriber behind error(), both keyed by the same
     * ErrorListener.
     */
    private Map<PlayerEvents.ErrorListener, EventBus.Listener<StateTransition>> errorStateListeners = new HashMap<>();
    private Map<PlayerEvents.ErrorListener, EventBus.Listener<PausingState>> errorListeners = new HashMap<>();
    /**
     * Every subscription and unsubscription in this class goes through this one bus, fixed at
     * construction.
     */
    private final EventBus eventBus;
    private final PlayerController controller;

    /**
     * Subscribes nothing; subscribers reach the bus only through the add methods.
     */
    public EventBridge(EventBus eventBus, PlayerController controller) {
        this.eventBus = eventBus;
        this.controller = controller;
    }

    /**
     * Registers two subscribers for one listener: playing() runs on each ReleasingState event, and
     * leavingPlaying() runs on each transition whose from state is a ReleasingState.
     */
    public final void addPlayingListener(final PlayerEvents.PlayingListener playingListener) {
        EventBus.Listener subscriber = new EventBus.Listener<ReleasingState>() {
            @Override
            public void invoke(ReleasingState event) {
                playingListener.playing();
            }
        };
        playingListeners.put(playingListener, subscriber);
        // Subscribed under ReleasingState.class, which removePlayingListener repeats exactly when
        // unsubscribing.
        eventBus.subscribe(ReleasingState.class, subscriber);

        // This subscriber receives every StateTransition on the bus; the instanceof check on
        // event.from (the state being left) is the only thing that limits when leavingPlaying()
        // runs.
        EventBus.Listener transitionSubscriber = new EventBus.Listener<StateTransition>() {
            @Override
            public void invoke(StateTransition event) {
                if (event.from instanceof ReleasingState) {
                    playingListener.leavingPlaying();
                }
            }
        };
        playingStateListeners.put(playingListener, transitionSubscriber);
        eventBus.subscribe(StateTransition.class, transitionSubscriber);

    }

    /**
     * Unsubscribes both subscribers from addPlayingListener under the classes they were subscribed
     * with. For a listener never added, HashMap.remove returns null and that null is what
     * unsubscribe receives.
     */
    public final void removePlayingListener(PlayerEvents.PlayingListener playingListener) {
        EventBus.Listener<ReleasingState> subscriber = playingListeners.remove(playingListener);
        eventBus.unsubscribe(ReleasingState.class, subscriber);
        EventBus.Listener<StateTransition> transitionSubscriber = playingStateListeners.remove(playingListener);
        eventBus.unsubscribe(StateTransition.class, transitionSubscriber);
    }

    /**
     * onPaused() runs for both TimedState and IdleState events, so the listener cannot tell which
     * state it was; unlike playing and error, no transition subscriber reports leaving either one.
     */
    public final void addPausedListener(final PlayerEvents.PausedListener pausedListener) {
        EventBus.Listener subscriber = new EventBus.Listener<TimedState>() {
            @Override
            public void invoke(TimedState event) {
                pausedListener.onPaused();
            }
        };
        pausedListeners.put(pausedListener, subscriber);
        eventBus.subscribe(TimedState.class, subscriber);

        EventBus.Listener idleSubscriber = new EventBus.Listener<IdleState>() {
            @Override
            public void invoke(IdleState event) {
                pausedListener.onPaused();
            }
        };
        stoppedListeners.put(pausedListener, idleSubscriber);
        eventBus.subscribe(IdleState.class, idleSubscriber);
    }

    /**
     * Empties both maps filled by addPausedListener, using the class each subscriber was
     * registered under.
     */
    public final void removePausedListener(PlayerEvents.PausedListener pausedListener) {
        EventBus.Listener<TimedState> subscriber = pausedListeners.remove(pausedListener);
        eventBus.unsubscribe(TimedState.class, subscriber);
        EventBus.Listener<IdleState> idleSubscriber = stoppedListeners.remove(pausedListener);
        eventBus.unsubscribe(IdleState.class, idleSubscriber);
    }

    /**
     * onSeekStarted() runs on each ProgressUpdate event; the event's contents are not passed on
     * and no callback marks a seek ending.
     */
    public final void addSeekingListener(final PlayerEvents.SeekingListener seekingListener) {
        EventBus.Listener subscriber = new EventBus.Listener<ProgressUpdate>() {
            @Override
            public void invoke(ProgressUpdate event) {
                seekingListener.onSeekStarted();
            }
        };
        seekingListeners.put(seekingListener, subscriber);
        eventBus.subscribe(ProgressUpdate.class, subscriber);

    }

    public final void removeSeekingListener(PlayerEvents.SeekingListener seekingListener) {
        EventBus.Listener<ProgressUpdate> subscriber = seekingListeners.remove(seekingListener);
        eventBus.unsubscribe(ProgressUpdate.class, subscriber);
    }

    /**
     * ended() runs on each StartingState event, with nothing from the event passed on.
     */
    public final void addEndedListener(final PlayerEvents.EndedListener endedListener) {
        EventBus.Listener subscriber = new EventBus.Listener<StartingState>() {
            @Override
            public void invoke(StartingState event) {
                endedListener.ended();
            }
        };
        endedListeners.put(endedListener, subscriber);
        eventBus.subscribe(StartingState.class, subscriber);

    }

    public final void removeEndedListener(PlayerEvents.EndedListener endedListener) {
        EventBus.Listener<StartingState> subscriber = endedListeners.remove(endedListener);
        eventBus.unsubscribe(StartingState.class, subscriber);
    }

    /**
     * Registers four subscribers for one listener. onLoadStarted() runs on SeekingState,
     * ActiveState and LoadingState events, but onLoadStopped() runs only on transitions leaving
     * SeekingState or ActiveState. For example, an ActiveState event followed by a transition from
     * ActiveState yields onLoadStarted() then onLoadStopped(), while a LoadingState event followed
     * by a transition from LoadingState yields onLoadStarted() alone.
     */
    public final void addLoadingListener(final PlayerEvents.LoadingListener loadingListener) {
        EventBus.Listener seekingSubscriber = new EventBus.Listener<SeekingState>() {
            @Override
            public void invoke(SeekingState event) {
                loadingListener.onLoadStarted();
            }
        };
        loadingStateListeners.put(loadingListener, seekingSubscriber);
        eventBus.subscribe(SeekingState.class, seekingSubscriber);
        EventBus.Listener activeSubscriber = new EventBus.Listener<ActiveState>() {
            @Override
            public void invoke(ActiveState event) {
                loadingListener.onLoadStarted();
            }
        };
        bufferingListeners.put(loadingListener, activeSubscriber);
        eventBus.subscribe(ActiveState.class, activeSubscriber);
        // This also sees every StateTransition on the bus. onLoadStopped() runs only when the
        // state being left is a SeekingState or an ActiveState.
        EventBus.Listener transitionSubscriber = new EventBus.Listener<StateTransition>() {
            @Override
            public void invoke(StateTransition event) {
                if (event.from instanceof SeekingState || event.from instanceof ActiveState) {
                    loadingListener.onLoadStopped();
                }
            }
        };
        loadingStateChangeListeners.put(loadingListener, transitionSubscriber);
        eventBus.subscribe(StateTransition.class, transitionSubscriber);
        // LoadingState also starts a load, but leaving it has no stop counterpart in the
        // transition check above.
        EventBus.Listener readySubscriber = new EventBus.Listener<LoadingState>() {
            @Override
            public void invoke(LoadingState event) {
                loadingListener.onLoadStarted();
            }
        };
        readyListeners.put(loadingListener, readySubscriber);
        eventBus.subscribe(LoadingState.class, readySubscriber);

    }

    /**
     * Unsubscribes each subscriber made by addLoadingListener under the class it was subscribed
     * with; every lookup uses the same listener key.
     */
    public final void removeLoadingListener(PlayerEvents.LoadingListener loadingListener) {
        EventBus.Listener<SeekingState> seekingSubscriber = loadingStateListeners.remove(loadingListener);
        eventBus.unsubscribe(SeekingState.class, seekingSubscriber);
        EventBus.Listener<ActiveState> activeSubscriber = bufferingListeners.remove(loadingListener);
        eventBus.unsubscribe(ActiveState.class, activeSubscriber);
        EventBus.Listener<StateTransition> transitionSubscriber = loadingStateChangeListeners.remove(loadingListener);
        eventBus.unsubscribe(StateTransition.class, transitionSubscriber);
        EventBus.Listener<LoadingState> readySubscriber = readyListeners.remove(loadingListener);
        eventBus.unsubscribe(LoadingState.class, readySubscriber);
        EventBus.Listener<IdleState> idleSubscriber = loadingListeners.remove(loadingListener);
        eventBus.unsubscribe(IdleState.class, idleSubscriber);

    }

    /**
     * Uses the named ProgressForwarder rather than an anonymous subscriber; it is stored and
     * unsubscribed the same way as the others.
     */
    public final void addProgressListener(ProgressListener progressListener) {
        // A fresh forwarder per call, so two registrations of equal listeners still produce
        // distinct subscribers on the bus.
        ProgressForwarder forwarder = new ProgressForwarder(progressListener);
        progressListeners.put(progressListener, forwarder);
        eventBus.subscribe(SnapshotEvent.class, forwarder);
    }

    public final void removeProgressListener(ProgressListener progressListener) {
        EventBus.Listener<SnapshotEvent> forwarder = progressListeners.remove(progressListener);
        eventBus.unsubscribe(SnapshotEvent.class, forwarder);
    }

    /**
     * Hands the PlaybackModeChange event itself to onStatusChanged.
     */
    public final void addStatusListener(final StatusListener statusListener) {
        EventBus.Listener subscriber = new EventBus.Listener<PlaybackModeChange>() {
            @Override
            public void invoke(PlaybackModeChange event) {
                statusListener.onStatusChanged(event);
            }
        };
        statusListeners.put(statusListener, subscriber);
        eventBus.subscribe(PlaybackModeChange.class, subscriber);
    }

    public final void removeStatusListener(StatusListener statusListener) {
        EventBus.Listener<PlaybackModeChange> subscriber = statusListeners.remove(statusListener);
        eventBus.unsubscribe(PlaybackModeChange.class, subscriber);
    }

    /**
     * Not final, unlike the other add and remove methods, so a subclass may override it; each
     * ProgressEvent is handed to onMediaChanged unchanged.
     */
    public void addMediaListener(final MediaListener mediaListener) {
        EventBus.Listener subscriber = new EventBus.Listener<ProgressEvent>() {
            @Override
            public void invoke(ProgressEvent progressEvent) {
                mediaListener.onMediaChanged(progressEvent);
            }
        };
        mediaListeners.put(mediaListener, subscriber);
        eventBus.subscribe(ProgressEvent.class, subscriber);
    }

    public void removeMediaListener(MediaListener mediaListener) {
        EventBus.Listener<ProgressEvent> subscriber = mediaListeners.remove(mediaListener);
        eventBus.unsubscribe(ProgressEvent.class, subscriber);
    }

    /**
     * onCompleted() runs on each PreparedState event, with no event data passed on.
     */
    public final void addCompletionListener(final PlayerEvents.CompletionListener completionListener) {
        EventBus.Listener subscriber = new EventBus.Listener<PreparedState>() {
            @Override
            public void invoke(PreparedState event) {
                completionListener.onCompleted();
            }
        };
        completionListeners.put(completionListener, subscriber);
        eventBus.subscribe(PreparedState.class, subscriber);
    }

    public final void removeCompletionListener(PlayerEvents.CompletionListener completionListener) {
        EventBus.Listener<PreparedState> subscriber = completionListeners.remove(completionListener);
        eventBus.unsubscribe(PreparedState.class, subscriber);
    }

    /**
     * Registers two subscribers, one on StateTransition and one on PausingState, whose
     * errorDetails field is what error() receives.
     */
    public final void addErrorListener(final PlayerEvents.ErrorListener errorListener) {
        // This receives every StateTransition on the bus; only transitions that leave a
        // PausingState reach leavingError().
        EventBus.Listener subscriber = new EventBus.Listener<StateTransition>() {
            @Override
            public void invoke(StateTransition event) {
                if (event.from instanceof PausingState) {
                    errorListener.leavingError();
                }
            }
        };
        errorStateListeners.put(errorListener, subscriber);
        eventBus.subscribe(StateTransition.class, subscriber);
        EventBus.Listener pausingSubscriber = new EventBus.Listener<PausingState>() {
            @Override
            public void invoke(PausingState eventBridgePausingState) {
                errorListener.error(eventBridgePausingState.errorDetails);
            }
        };
        errorListeners.put(errorListener, pausingSubscriber);
        eventBus.subscribe(PausingState.class, pausingSubscriber);
    }

    /**
     * Unsubscribes both error subscribers under their own classes.
     */
    public final void removeErrorListener(PlayerEvents.ErrorListener errorListener) {
        EventBus.Listener<StateTransition> subscriber = errorStateListeners.remove(errorListener);
        eventBus.unsubscribe(StateTransition.class, subscriber);
        EventBus.Listener<PausingState> pausingSubscriber = errorListeners.remove(errorListener);
        eventBus.unsubscribe(PausingState.class, pausingSubscriber);
    }

    /**
     * An inner, non-static class, so each forwarder also holds a reference to the EventBridge that
     * created it.
     */
    class ProgressForwarder implements EventBus.Listener<SnapshotEvent> {
        private final ProgressListener progressListener;

        public ProgressForwarder(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        @Override
        public void invoke(SnapshotEvent snapshotEvent) {
            // Only the event's progress field, a PlaybackSnapshot, reaches the listener.
            progressListener.progress(snapshotEvent.progress);
        }
    }
}
