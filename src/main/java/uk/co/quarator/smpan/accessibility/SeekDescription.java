/*
 * Builds accessibility text for a seek from a playback snapshot. The position and the duration are
 * each formatted by TimeFormatter and placed in the sentence "Seeking to X of Y".
 */
package uk.co.quarator.smpan.accessibility;

import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.ui.TimeFormatter;

public class SeekDescription implements AccessibilityDescription {
    private PlaybackSnapshot progress;

    public SeekDescription(PlaybackSnapshot progress) {
        this.progress = progress;
    }

    @Override
    public String describe() {
        TimeFormatter formatter = TimeFormatter.from(progress.getPosition());
        TimeFormatter durationFormatter = TimeFormatter.from(progress.getDuration());
        return String.format("Seeking to %s of %s", formatter.asString(), durationFormatter.asString());
    }
}
