/*
 * Declares how clients register and remove player listeners, and the callback interfaces they
 * implement. Each listener kind has an add and remove pair taking the same type. The nested
 * PlayerEvents group the state callbacks, and in the playing, loading and error kinds a start
 * callback is paired with an ending one. WeakPlayerListener implements this contract by wrapping
 * listeners and forwarding them to another implementation.
 */
package uk.co.quarator.smpan;

import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.ProgressEvent;

public interface PlayerListener {

    void addMediaListener(MediaListener mediaListener);

    void removeMediaListener(MediaListener mediaListener);

    void addStatusListener(StatusListener statusListener);

    void removeStatusListener(StatusListener statusListener);

    void addEndedListener(PlayerEvents.EndedListener endedListener);

    void removeEndedListener(PlayerEvents.EndedListener endedListener);

    void addErrorListener(PlayerEvents.ErrorListener errorListener);

    void removeErrorListener(PlayerEvents.ErrorListener errorListener);

    void addLoadingListener(PlayerEvents.LoadingListener loadingListener);

    void removeLoadingListener(PlayerEvents.LoadingListener loadingListener);

    void addPausedListener(PlayerEvents.PausedListener pausedListener);

    void removePausedListener(PlayerEvents.PausedListener pausedListener);

    void addPlayingListener(PlayerEvents.PlayingListener playingListener);

    void removePlayingListener(PlayerEvents.PlayingListener playingListener);

    void addSeekingListener(PlayerEvents.SeekingListener seekingListener);

    void removeSeekingListener(PlayerEvents.SeekingListener seekingListener);

    void addCompletionListener(PlayerEvents.CompletionListener completionListener);

    void removeCompletionListener(PlayerEvents.CompletionListener completionListener);

    void addProgressListener(ProgressListener progressListener);

    void removeProgressListener(ProgressListener progressListener);

    void addLifecycleListener(LifecycleListener listener);

    void removeLifecycleListener(LifecycleListener listener);

    /**
     * Four callbacks with no arguments; WeakPlayerListener queues each one as its own executor
     * task.
     */
    interface LifecycleListener {
        void onPreparing();
        void onReady();
        void onStopping();
        void onReleased();
    }

    interface MediaListener {
        void onMediaChanged(ProgressEvent progressEvent);
    }

    interface StatusListener {
        void onStatusChanged(PlaybackModeChange statusChange);
    }

    interface PlayerEvents {
        /**
         * error() carries ErrorDetails while leavingError() carries nothing, so a listener that
         * wants the details after leaving must keep them itself.
         */
        interface ErrorListener {
            void error(ErrorDetails errorDetails);

            void leavingError();
        }

        interface CompletionListener {
            void onCompleted();
        }

        interface EndedListener {
            void ended();
        }

        interface SeekingListener {
            void onSeekStarted();
        }

        /**
         * Both callbacks take no arguments, so a listener learns only that loading started or
         * stopped.
         */
        interface LoadingListener {
            void onLoadStarted();

            void onLoadStopped();
        }

        interface PausedListener {
            void onPaused();
        }

        /**
         * playing() and leavingPlaying() come as a pair of enter and leave callbacks.
         */
        interface PlayingListener {
            void playing();

            void leavingPlaying();
        }
    }

    /**
     * Receives one PlaybackSnapshot per progress call.
     */
    interface ProgressListener {
        void progress(PlaybackSnapshot playbackSnapshot);
    }
}
