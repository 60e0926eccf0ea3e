/*
 * Starts playback on the underlying player, seeking to the snapshot's end time first in some live
 * cases. It then enters a new ReleasingState and publishes a StateEvent built from a snapshot
 * taken after that change.
 */
package uk.co.quarator.smpan.i.state.command;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.player.media.PlaybackModeChange.Mode;
import uk.co.quarator.smpan.playback.PlaybackController;
import uk.co.quarator.smpan.playback.StateEvent;
import uk.co.quarator.smpan.playback.state.ReleasingState;

public class PlayCommand {

    private final PlaybackController player;
    private final EventBus eventBus;

    public PlayCommand(PlaybackController playbackController, EventBus eventBus) {
        this.player = playbackController;
        this.eventBus = eventBus;
    }

    public void execute() {
        Player p = player.getPlayer();
        // For live streams, the player moves to the snapshot's resume position before playing,
        // unless live window seeking is on.
        if (player.getMode() == Mode.LIVE && ! player.liveWindowSeeking.isEnabled()) {
            p.seekTo(p.getSnapshot().getEndTime());
        }
        p.play();
        player.stateDispatcher.changeState(new ReleasingState(player, eventBus));
        eventBus.publish(new StateEvent(p.getSnapshot()));
        // Set last, after play and the state change; SeekCommand and StartCommand read this flag.
        player.active = true;
    }
}
