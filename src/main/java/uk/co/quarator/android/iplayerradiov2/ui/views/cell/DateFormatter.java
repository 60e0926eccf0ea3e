/*
 * Formats the release date of a Programme or the publication date of a PodcastEpisode as two-digit
 * day, English short month name and two-digit year. A null date gives an empty string.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;

public final class DateFormatter {

    public static String formatDate(final Programme programme) {
        return formatDate(programme.getReleaseDate());
    }

    public static String formatDate(final PodcastEpisode podcastEpisode) {
        return formatDate(podcastEpisode.getPubDate());
    }

    private static String formatDate(final Date date) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe, so no
        // instance is shared between threads.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy", Locale.ENGLISH);
        return date != null ? formatter.format(date) : "";
    }

}
