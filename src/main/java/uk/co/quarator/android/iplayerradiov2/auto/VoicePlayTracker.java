/*
 * Records a voice-play result as an in-car "voice"/"play" analytics action, tagged with a play
 * queue type.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.incar.BooleanCallback;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlaybackManager;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;

public class VoicePlayTracker implements BooleanCallback {

    private StatsReporter analytics;
    private PlaybackManager playbackManager;

    public VoicePlayTracker(StatsReporter analytics, PlaybackManager playbackManager) {
        this.analytics = analytics;
        this.playbackManager = playbackManager;
    }

    @Override
    public void onResult(boolean result) {
        // The queue type is read before the result is checked, and it is used only when the result
        // is false.
        PlayQueueType playQueueType = playbackManager.getQueue().getQueueType();
        // A true result is reported with PlayQueueType.LIVE, a false one with the current queue's
        // type.
        analytics.trackAction("radio.incar.page", "voice", "play", result ? PlayQueueType.LIVE : playQueueType);
    }
}
