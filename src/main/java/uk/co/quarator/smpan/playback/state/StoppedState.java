/*
 * Represents a passing state. When resumed, it saves the player's last snapshot, resets the
 * controller's settings, detaches the player, and immediately switches the coordinator to a
 * PreparedState. It implements no sticky listener, and start() and pause() are empty, so it never
 * registers on the event bus. Every player callback is ignored.
 */
package uk.co.quarator.smpan.playback.state;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.i.state.PlayerState;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.player.error.ErrorDetails;

public final class StoppedState extends PlayerState {

    private PlaybackSnapshot playbackState;
    private final PlaybackController player;
    private final EventBus eventBus;

    public StoppedState(final PlaybackController player, final EventBus eventBus) {
        this.player = player;
        this.eventBus = eventBus;
    }

    @Override
    public final void resume() {
        Player smoothPlayer = player.getPlayer();

        // With no player attached, playbackState stays null and getSnapshot() returns null.
        if (smoothPlayer != null) {
            // The snapshot is taken before settings.reset() and detachPlayer(), so it shows the
            // player as it was at the moment of stopping.
            playbackState = smoothPlayer.getSnapshot();
            player.settings.reset();
            player.detachPlayer();
        }

        // Runs whether or not a player was attached, so each resume() ends by leaving this state
        // for PreparedState.
        player.stateDispatcher.changeState(new PreparedState(player, eventBus));
    }

    @Override
    public final PlaybackSnapshot getSnapshot() {
        return playbackState;
    }

    @Override
    public void start() {
    }

    @Override
    public void onFatalError(ErrorDetails errorDetails) {
    }

    @Override
    public void setPosition(Position pos) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void end() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPauseRequested() {
    }

    @Override
    public void onBuffer() {
    }

    @Override
    public void onEnd() {
    }
}
