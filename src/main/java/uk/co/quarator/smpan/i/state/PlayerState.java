package uk.co.quarator.smpan.i.state;

import uk.co.quarator.smpan.playback.ContentTitle;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.model.Position2;
import uk.co.quarator.smpan.playback.model.Timeline;
import uk.co.quarator.smpan.player.error.ErrorDetails;

/**
 * Base for playback states. PlaybackCoordinator calls start and then resume on entry, and end and
 * then pause on exit. setPosition, seek and onError do nothing unless overridden.
 */
public abstract class PlayerState {

    /**
     * Take action on entering state
     */
    public abstract void start();

    /**
     * Take action on leaving state
     */
    public abstract void end();

    /**
     * Called last when entering, after the transition has been published
     */
    public abstract void resume();

    /**
     * Called when leaving, after {@link #end()}
     */
    public abstract void pause();

    /**
     * Handles {@link PlaybackCoordinator#onReady()}
     */
    public abstract void onReady();

    /**
     * Handles {@link PlaybackCoordinator#stop()}
     */
    public abstract void onStop();

    /**
     * Handles {@link PlaybackCoordinator#play()}
     */
    public abstract void onResume();

    /**
     * Handles {@link PlaybackCoordinator#pause()}
     */
    public abstract void onPauseRequested();

    /**
     * Handles {@link PlaybackCoordinator#onBuffering()}
     */
    public abstract void onBuffer();

    /**
     * Handles {@link PlaybackCoordinator#onEnded()}
     */
    public abstract void onEnd();

    public void setPosition(Position position) {}

    public void seek(Position position) {}

    public abstract void onFatalError(ErrorDetails errorDetails);

    

    /**
     * Player state
     */
    public PlaybackSnapshot getSnapshot() {
        // The default snapshot has start time 0, no position, a zero-length timeline, and is not
        // live.
        return new PlaybackSnapshot(Position2.fromMillis(0L), Position.NONE, Timeline.fromMillis(0L), false);
    }


    public void onError(ContentTitle title) {}

    @Override
    public String toString() {
        // For example, "PausingState" becomes "Pausing". replace removes every occurrence of
        // "State", not only a suffix.
        return getClass().getSimpleName().replace("State","");
    }
}
