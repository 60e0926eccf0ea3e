/*
 * Represents a state that reads its snapshot from the attached player. After each resume() it
 * copies that snapshot to the controller once, and it counts timeout firings so that the second
 * one stops the controller. Seek, stop, resume, end and error callbacks run one-shot commands, and
 * ready, pause-request and buffer callbacks are ignored. start() and pause() register and
 * unregister this object on the event bus under TimedState.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.events.MediaMetadata;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.i.state.command.BufferCommand;
import uk.co.quarator.smpan.i.state.command.CompleteCommand;
import uk.co.quarator.smpan.i.state.command.ErrorCommand;
import uk.co.quarator.smpan.i.state.command.PlayCommand;
import uk.co.quarator.smpan.i.state.command.ProgressCommand;
import uk.co.quarator.smpan.i.state.command.SeekToCommand;
import uk.co.quarator.smpan.time.TimeSource;
import uk.co.quarator.smpan.playback.ContentTitle;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class TimedState extends PlayerState implements StickyListener<TimedState> {

    private final PlaybackController player;
    private final EventBus eventBus;
    private final Position position;

    private final Runnable timeoutRunnable;
    /**
     * Kept across resume() calls and never cleared. Example: resume(), timeout fires and sets the
     * flag, end(), resume() again, timeout fires, and player.stop() runs.
     */
    private boolean firstRunDone = false;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per resume(), after positionRefresh; it does not repost itself.
            publishState();
        }
    };

    private final TimeSource timeout;

    public TimedState(final PlaybackController player, final EventBus eventBus, final Position position) {
        this.player = player;
        this.eventBus = eventBus;
        this.position = position;
        // The first tick only arms the timeout; the second one releases the player.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (firstRunDone) {
                    player.stop();
                } else {
                    // No repost here, unlike SuspendedState; only the flag carries over to the
                    // next firing.
                    firstRunDone = true;
                }
            }
        };
        // Read once at construction; later changes to the controller's pauseTimeout do not reach this
        // state.
        timeout = player.pauseTimeout;
    }

    @Override
    public void resume() {
        // resume() posts each runnable once: the refresh after positionRefresh and the timeout
        // after pauseTimeout. Nothing in this class posts them again, so release needs a later
        // resume().
        player.clock.postDelayed(updateRunnable, player.positionRefresh);
        player.clock.postDelayed(timeoutRunnable, timeout);
    }

    @Override
    public void end() {
        player.clock.removeCallbacks(updateRunnable);
        // Cancelling before the timeout fires leaves firstRunDone as it was, so only firings that
        // actually ran count toward the stop.
        player.clock.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onFatalError(ErrorDetails errorDetails) {
        new BufferCommand(player, eventBus, errorDetails).execute();
    }

    @Override
    public void seek(final Position position) {
        new SeekToCommand(eventBus, player).seekTo(position);
    }

    @Override
    public void onStop() {
        new ProgressCommand(player, eventBus).execute();
    }

    @Override
    public void onResume() {
        // onResume() runs PlayCommand; onPauseRequested() in this state does nothing.
        new PlayCommand(player, eventBus).execute();
    }

    @Override
    public void onPauseRequested() {
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onEnd() {
        new CompleteCommand(player, eventBus).execute();
    }

    @Override
    public void setPosition(Position pos) {
        new ErrorCommand(player, eventBus, pos).execute();
    }

    @Override
    public void onError(final ContentTitle title) {
        eventBus.publish(new MediaMetadata(title.getTitle(), getSnapshot().getPosition()));
    }

    @Override
    public final PlaybackSnapshot getSnapshot() {
        // Needs an attached player; publishState() and onError() both go through this call.
        return player.getPlayer().getSnapshot();
    }

    @Override
    public final void onSubscribe(final Listener<TimedState> listener) {
        listener.invoke(this);
    }

    @Override
    public final void pause() {
        eventBus.unregisterSticky(TimedState.class);
    }

    @Override
    public final void start() {
        eventBus.registerSticky(TimedState.class, this);
    }

    private void publishState() {
        // The controller's snapshot changes only here, once per resume().
        player.setSnapshot(getSnapshot());
    }
}
