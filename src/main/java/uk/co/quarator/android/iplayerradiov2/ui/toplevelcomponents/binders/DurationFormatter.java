/*
 * Formats play durations as display and spoken text pairs using Android resources, optionally
 * joined with a label such as a station name or a date.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import android.content.res.Resources;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.DurationText;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public class DurationFormatter {

    private Resources resources;

    public DurationFormatter(Resources iResources) {
        resources = iResources;
    }

    public TextPair formatDuration(long duration) {
        return DurationText.format(resources, duration);
    }

    public TextPair formatDurationLabel(long duration, String label) {
        TextPair durationFormatted = formatDuration(duration);
        String displayLabel;
        String spokenLabel;
        // With a null or empty label the bare duration pair is returned; otherwise the display
        // text uses a resource format and the spoken text appends the label after a space.
        if (label == null || label.isEmpty()) {
            displayLabel = durationFormatted.getDisplay();
            spokenLabel = durationFormatted.getSpoken();
        } else {
            displayLabel = resources.getString(R.string.delimited_duration_label, durationFormatted.getDisplay(), label);
            spokenLabel = durationFormatted.getSpoken() + " " + label;
        }
        return TextPair.of(displayLabel, spokenLabel);
    }

    /**
     * Uses the multiline format resource for display; the label is appended to the spoken text
     * with no null or empty check.
     */
    public TextPair formatMultilineDuration(long duration, String label) {
        TextPair durationFormatted = formatDuration(duration);
        return TextPair.of(resources.getString(R.string.multiline_duration_label, durationFormatted.getDisplay(), label),
                durationFormatted.getSpoken() + " " + label);
    }
}
