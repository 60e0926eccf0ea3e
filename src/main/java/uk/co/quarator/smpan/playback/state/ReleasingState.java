/*
 * Represents a state that, once resumed, releases the controller's media and then republishes the
 * live player snapshot on a repeating timer. Each tick stores the same snapshot in a StateHolder
 * and on the controller. The StateHolder is registered on the event bus for SnapshotEvent at
 * construction. end() cancels the timer, and pause() unregisters both the state and the holder.
 * Player callbacks go to one-shot commands, and getSnapshot() reads the attached player directly.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.events.EventBus.Listener;
import uk.co.quarator.events.EventBus.StickyListener;
import uk.co.quarator.smpan.events.MediaMetadata;
import uk.co.quarator.smpan.events.SnapshotEvent;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.i.state.command.BufferCommand;
import uk.co.quarator.smpan.i.state.command.CompleteCommand;
import uk.co.quarator.smpan.i.state.command.ErrorCommand;
import uk.co.quarator.smpan.i.state.command.ProgressCommand;
import uk.co.quarator.smpan.i.state.command.SeekToCommand;
import uk.co.quarator.smpan.i.state.command.StartLoadCommand;
import uk.co.quarator.smpan.i.state.command.StopCommand;
import uk.co.quarator.smpan.playback.ContentTitle;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class ReleasingState extends PlayerState implements StickyListener<ReleasingState> {
    private final EventBus eventBus;
    private StateHolder holder;
    private PlaybackController player;

    /**
     * Reposts itself after each run with the controller's positionRefresh delay, so it keeps
     * running until end() removes it. Example: after resume() it runs at one, two, three refresh
     * intervals and so on.
     */
    private final Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            publishState();
            player.clock.postDelayed(this, player.positionRefresh);
        }
    };

    public ReleasingState(final PlaybackController player, final EventBus eventBus) {
        this.player = player;
        this.eventBus = eventBus;
        this.holder = new StateHolder();

        // Registered in the constructor, not in start(), so the holder is on the bus from
        // creation; pause() removes it along with the state listener.
        eventBus.registerSticky(SnapshotEvent.class, holder);
    }

    @Override
    public void resume() {
        player.clock.postDelayed(stateRunnable, player.positionRefresh);
        // Only the first tick is posted here, before release(). Until that tick runs, the holder
        // has no snapshot and gives subscribers nothing.
        player.media.release();
    }

    @Override
    public void end() {
        // Removes the pending tick; the runnable only reposts when it runs, so this ends the
        // chain.
        player.clock.removeCallbacks(stateRunnable);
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
    }

    @Override
    public void onPauseRequested() {
        new StopCommand(player, eventBus, getSnapshot().getPosition()).execute();
    }

    @Override
    public void onBuffer() {
        // Among these states, this is the only onBuffer() that runs a command.
        new StartLoadCommand(player, eventBus).execute();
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
        return player.getPlayer().getSnapshot();
    }

    @Override
    public final void onSubscribe(final Listener<ReleasingState> listener) {
        listener.invoke(this);
    }

    @Override
    public final void pause() {
        eventBus.unregisterSticky(ReleasingState.class);
        eventBus.unregisterSticky(SnapshotEvent.class);
    }

    @Override
    public final void start() {
        eventBus.registerSticky(ReleasingState.class, this);
    }

    private void publishState() {
        // Reads the player once per tick and hands the same snapshot object to both the holder and
        // the controller, so the two agree.
        PlaybackSnapshot st = getSnapshot();
        holder.setState(st);
        player.setSnapshot(st);
    }

    static class StateHolder implements EventBus.StickyListener<SnapshotEvent> {

        private PlaybackSnapshot state;

        @Override
        public void onSubscribe(final EventBus.Listener<SnapshotEvent> listener) {
            // Before the first tick the state is null and a new subscriber receives nothing; after
            // it, the subscriber gets a SnapshotEvent wrapping the latest snapshot.
            if (state != null) {
                listener.invoke(new SnapshotEvent(state));
            }
        }

        public void setState(final PlaybackSnapshot state) {
            this.state = state;
        }
    }
}
