/*
 * Gets the underlying player and, in live mode, seeks it to the snapshot's end time. It then calls
 * play, publishes a StopEvent and switches to a new ReleasingState. A StateHolder built from a
 * fresh snapshot is published last, after the state change, so it reflects the player after the
 * seek and play.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.events.StopEvent;
import uk.co.quarator.smpan.player.media.PlaybackModeChange.Mode;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.StateHolder;
import uk.co.quarator.smpan.playback.state.ReleasingState;

public class PauseCommand {

    private final PlaybackController player;
    private final EventBus eventBus;

    public PauseCommand(PlaybackController playbackController, EventBus eventBus) {
        this.player = playbackController;
        this.eventBus = eventBus;
    }

    public void execute() {
        Player p = player.getPlayer();
        // For live streams this always seeks to the resume position, whether or not live window
        // seeking is on.
        if (player.getMode() == Mode.LIVE) {
            p.seekTo(p.getSnapshot().getEndTime());
        }
        p.play();
        eventBus.publish(new StopEvent());
        player.stateDispatcher.changeState(new ReleasingState(player, eventBus));
        eventBus.publish(new StateHolder(p.getSnapshot()));
    }
}
