/*
 * Message asking for live playback to stop, carrying only the live queue type;
 * LiveStationPlayerState sends it right after an EmptyMessage.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.QueueTypeMessage;

public final class LiveStopRequest extends QueueTypeMessage {
    public LiveStopRequest() {
        super(PlayQueueType.LIVE);
    }
}
