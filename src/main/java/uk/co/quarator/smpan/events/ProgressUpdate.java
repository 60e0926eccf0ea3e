/*
 * Wraps one PlaybackSnapshot in a public final field that the constructor assigns without a null
 * check.
 */
package uk.co.quarator.smpan.events;

import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;

public class ProgressUpdate {
    public final PlaybackSnapshot progress;

    public ProgressUpdate(PlaybackSnapshot progress) {
        this.progress = progress;
    }
}
