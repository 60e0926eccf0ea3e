/*
 * Registers as the sticky SuspendedState listener between start() and pause(), and reads its
 * snapshot from the attached player on every call. The delayed refresh and the timeout share the
 * controller's clock; end() cancels both. If end() is not called, a posted timeout can still run
 * and stop the player after this state is replaced. Commands handle fatal errors, end, seek,
 * setPosition and onResume; the ready, stop, pause-request and buffer callbacks are ignored.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.events.MediaMetadata;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.i.state.command.BufferCommand;
import uk.co.quarator.smpan.i.state.command.CompleteCommand;
import uk.co.quarator.smpan.i.state.command.PauseCommand;
import uk.co.quarator.smpan.i.state.command.ErrorCommand;
import uk.co.quarator.smpan.i.state.command.SeekToCommand;
import uk.co.quarator.smpan.time.TimeSource;
import uk.co.quarator.smpan.playback.ContentTitle;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.error.ErrorDetails;

/**
 * While active, copies the live snapshot onto the controller after a delay and runs a two-stage
 * timeout that can release the player. onResume() continues playback through PauseCommand.
 */
public final class SuspendedState extends PlayerState implements StickyListener<SuspendedState> {

    /**
     * Never reposts itself, so each resume() copies the snapshot to the controller a single time,
     * after positionRefresh.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            publishState();
        }
    };
    /**
     * Never reset to false. After one full cycle, a later resume() stops the player on the first
     * timeout tick.
     */
    private boolean firstRunDone = false;
    private final PlaybackController player;
    private final EventBus eventBus;
    private final Runnable timeoutRunnable;
    private final TimeSource timeout;

    public SuspendedState(final PlaybackController player, final EventBus eventBus) {
        this.player = player;
        this.eventBus = eventBus;
        // The first tick only arms the timeout; the second one releases the player.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (firstRunDone) {
                    player.stop();
                } else {
                    firstRunDone = true;
                    // Example: with timeout T and resume() at 0, the first tick at T reposts, and
                    // player.stop() runs at 2T unless end() removes the callback first.
                    player.clock.postDelayed(this, timeout);
                }
            }
        };
        // pauseTimeout is captured once here; later changes on the controller are not seen.
        timeout = player.pauseTimeout;
    }

    @Override
    public void resume() {
        // Each runnable is posted once per resume(). The timeout's first run posts it again, so
        // the second run releases the player.
        player.clock.postDelayed(updateRunnable, player.positionRefresh);
        player.clock.postDelayed(timeoutRunnable, timeout);
    }

    @Override
    public void end() {
        // Both must be removed; otherwise the timeout runnable could still repost once and then
        // stop the player.
        player.clock.removeCallbacks(updateRunnable);
        player.clock.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onFatalError(ErrorDetails errorDetails) {
        new BufferCommand(player, eventBus, errorDetails).execute();
    }

    @Override
    public void onResume() {
        new PauseCommand(player, eventBus).execute();
    }

    @Override
    public void onEnd() {
        new CompleteCommand(player, eventBus).execute();
    }

    @Override
    public void seek(final Position pos) {
        new SeekToCommand(eventBus, player).seekTo(pos);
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
        // No null check, so a player must be attached; publishState() and onError() both rely on
        // it.
        return player.getPlayer().getSnapshot();
    }

    @Override
    public final void onSubscribe(final Listener<SuspendedState> listener) {
        listener.invoke(this);
    }

    @Override
    public final void pause() {
        eventBus.unregisterSticky(SuspendedState.class);
    }

    @Override
    public final void start() {
        eventBus.registerSticky(SuspendedState.class, this);
    }

    private void publishState() {
        // Called only from updateRunnable, and copies the live snapshot onto the controller.
        player.setSnapshot(getSnapshot());
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPauseRequested() {
    }

    @Override
    public void onBuffer() {
    }
}
