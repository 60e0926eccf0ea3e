/*
 * Message asking to play or pause one on-demand programme, carrying the queue type, the programme
 * id, the action and an auto-play flag, all fixed when it is built.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class OnDemandPlayRequest extends QueueTypeMessage {

    private ProgrammeId programmeId;
    private final PlayerAction action;
    /**
     * Set only through the constructor; OnDemandPlayerState passes the loaded programme's guidance
     * flag here.
     */
    private boolean autoPlay = false;

    public OnDemandPlayRequest(PlayQueueType playQueueType, ProgrammeId programmeId, PlayerAction action, boolean autoPlay) {
        super(playQueueType);
        this.programmeId = programmeId;
        this.action = action;
        this.autoPlay = autoPlay;
    }

    public PlayerAction getAction() {
        return action;
    }

    public final boolean isAutoPlay() {
        return autoPlay;
    }

    public ProgrammeId getProgrammeId() {
        return programmeId;
    }
}
