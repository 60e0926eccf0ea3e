/*
 * Builds the share text for a track or a programme. Each public method replaces the shared
 * StringBuilder field, appends its parts through small helpers, and returns the result, so two
 * builds must not interleave on one instance. Track text is title, artist, an optional station
 * handle and a record URL, with no length limit. Programme text keeps its description within a
 * budget of 117 characters minus the room the handle suffix needs, and then adds the handle and
 * the programme URL.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.share;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;

public final class ShareTextBuilder {

    /**
     * Reset at the start of each build method. The private helpers all append to whichever builder
     * is current.
     */
    private StringBuilder builder;

    public String buildTrackShareText(Track track, Station station) {
        builder = new StringBuilder();

        append(track.getTrackDisplayTitle());
        append(" - ");
        append(track.getArtistDisplayTitle());

        // The handle is added only for a non-null station with a non-empty account.
        if(hasTwitterAccount(station)){
            appendTwitterHandle(station);
        }

        append(" ");
        append("http://www.broadcaster.example/music/records/");
        append(track.getRecordId());

        return builder.toString();
    }

    public String buildProgrammeShareText(Programme programme, Station station) {
        builder = new StringBuilder();

        // The budget is worked out before anything is appended, so it covers the handle suffix
        // that comes later.
        appendDescription(programme, remainingLength(station));

        if(hasTwitterAccount(station)){
            appendTwitterHandle(station);
        }

        appendProgrammeUrl(programme);

        return builder.toString();
    }

    private void appendDescription(Programme programme, int remainingLength) {
        final String title = programme.getDisplayTitle();
        final String subtitle = programme.getDisplaySubtitle();
        // For clips, the subtitle alone is used, or the title when the subtitle is empty. Neither
        // is checked against the budget.
        if (programme.isClip()) {
            if (!subtitle.isEmpty()) {
                append(subtitle);
            } else {
                append(title);
            }
        } else {
            append(title);
            if (!subtitle.isEmpty()) {
                // The 3 is the length of " - ". For example, a 50-character title and a
                // 60-character subtitle give 113, which is under 117, so the subtitle is added.
                // With a 6-character handle the budget is 107, so the subtitle is dropped. The
                // title itself is never cut.
                if (builder.length() + subtitle.length() + 3 < remainingLength) {
                    append(" - ").append(subtitle);
                }
            }
        }
    }

    // Room left for the description once the " - @handle" suffix is accounted for
    private int remainingLength(Station station) {
        if (hasTwitterAccount(station)) {
            // The 4 is the length of " - @". For example, a 6-character account leaves 117 - 10 =
            // 107 characters.
            return 117 - (station.getTwitterAccount().length() + 4);
        }
        return 117;
    }

    private boolean hasTwitterAccount(Station station) {
        // A null station, a null account and an empty account all count as having no handle.
        return station != null && station.getTwitterAccount() != null && !station.getTwitterAccount().isEmpty();
    }

    private void appendTwitterHandle(Station station) {
        append(" - @").append(station.getTwitterAccount());
    }

    private void appendProgrammeUrl(Programme programme) {
        append(" ").append("http://www.broadcaster.example/programmes/").append(programme.getId().stringValue());
    }

    /**
     * Returns the builder so that callers can chain further appends onto it.
     */
    private StringBuilder append(String x) {
        return builder.append(x);
    }
}
