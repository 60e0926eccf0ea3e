/*
 * Prepares the underlying player for a seek, then picks the next state from the controller's
 * active flag. It publishes the player's status, applies the controller's settings and seeks
 * unless the position is Position.NONE. When active it stores a snapshot, enters ReleasingState,
 * plays and publishes a StateHolder; otherwise it enters SuspendedState.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.StateHolder;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.state.ReleasingState;
import uk.co.quarator.smpan.playback.state.SuspendedState;

public class SeekCommand {

    private final EventBus eventBus;
    private final Position position;
    private final PlaybackController player;

    public SeekCommand(PlaybackController playbackController, EventBus eventBus, Position position) {
        this.player = playbackController;
        this.eventBus = eventBus;
        this.position = position;
    }

    public void execute() {
        Player p = player.getPlayer();

        // Published before the settings or the seek change the player.
        eventBus.publish(p.getStatus());

        player.settings.apply(p);

        applySeekPosition();

        // When active, the snapshot is stored before the state change and play. Otherwise the
        // command enters SuspendedState without playing.
        if (player.active) {
            player.setSnapshot(p.getSnapshot());
            player.stateDispatcher.changeState(new ReleasingState(player, eventBus));
            p.play();
            eventBus.publish(new StateHolder(p.getSnapshot()));
        } else {
            player.stateDispatcher.changeState(new SuspendedState(player, eventBus));
        }

    }

    private void applySeekPosition() {
        // Position.NONE is compared by reference and means keep the current position, so no seekTo
        // is issued.
        if (position != Position.NONE) {
            player.getPlayer().seekTo(position.toLong());
        }
    }
}
