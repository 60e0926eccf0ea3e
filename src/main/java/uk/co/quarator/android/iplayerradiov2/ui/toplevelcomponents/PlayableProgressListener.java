/*
 * Gives subclasses playback progress as a single Progress fraction: each position update is
 * divided by the media length, and completion maps to Progress.COMPLETE.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;

/**
 * A progress listener that turns position updates into {@link Progress} values.
 */
public abstract class PlayableProgressListener extends AlarmSoundController.NullPlayerSourceListener {
    @Override
    public void onProgress(PlayableId playableId, int currentPosition, int mediaLength) {
        // Float division: position 30000 of length 120000 gives 0.25. A mediaLength of zero yields
        // Infinity, or NaN when the position is also zero, rather than an exception.
        onProgressUpdated(playableId, new Progress((float) currentPosition / mediaLength));
    }

    @Override
    public void onPlaybackComplete(PlayableId playableId) {
        onProgressUpdated(playableId, Progress.COMPLETE);
    }

    public abstract void onProgressUpdated(PlayableId playableId, Progress progress);
};
