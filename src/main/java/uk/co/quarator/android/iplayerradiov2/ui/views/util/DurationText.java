/*
 * Turns a duration in milliseconds into a TextPair of short display text and spoken text, built
 * from string and plural resources. format truncates to whole seconds, rounds to the nearest
 * minute, and splits the result into hours and leftover minutes. buildText then picks one of four
 * wordings: seconds only, minutes only, hours only, or hours and minutes.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.res.Resources;

import uk.co.quarator.android.iplayerradio.R;

public final class DurationText {
    public static TextPair format(Resources resources, long durationMillis) {
        int durationSeconds = (int) (durationMillis / 1000);
        int minutesTotal = durationSeconds / 60;
        minutesTotal = roundToMinutes(minutesTotal, durationSeconds);
        int hours = minutesTotal / 60;
        int remainderMinutes = remainderMinutes(hours, minutesTotal);
        return buildText(hours, remainderMinutes, durationSeconds, resources);
    }

    /**
     * Half a minute or more rounds up, but only once at least one full minute exists. So 90 s
     * gives 1 minute plus 30 s, which becomes 2, while 45 s keeps 0 minutes and is shown in
     * seconds.
     */
    private static int roundToMinutes(int minutesTotal, int durationSeconds) {
        int remainderSeconds = durationSeconds % 60;
        if(remainderSeconds >= 30 && minutesTotal > 0){
            minutesTotal += 1;
        }
        return minutesTotal;
    }

    private static TextPair buildText(int hours, int minutes, int seconds, Resources resources) {
        String spokenText;
        String displayText;

        // The seconds value here is the whole duration, which is under 60 in this branch. For
        // comparison, 3725000 ms is 62 minutes, so it reaches the last branch as 1 hour and 2
        // minutes.
        if(hours == 0 && minutes == 0){

            spokenText = resources.getQuantityString(R.plurals.seconds, seconds, seconds);
            displayText = resources.getString(R.string.hero_cell_seconds, seconds);

        } else if(hours == 0) {
            spokenText = resources.getQuantityString(R.plurals.minutes, minutes, minutes);
            displayText = resources.getString(R.string.hero_cell_minutes, minutes);
        }
        else if (minutes == 0){
            spokenText = resources.getQuantityString(R.plurals.hours, hours, hours);
            displayText = resources.getString(R.string.hero_cell_hours, hours);
        } else {
            spokenText = resources.getQuantityString(R.plurals.hours, hours, hours) + ", ";
            spokenText += resources.getQuantityString(R.plurals.minutes, minutes, minutes);
            displayText = resources.getString(R.string.hero_cell_hours_minutes, hours, minutes);
        }

        return TextPair.of(displayText, spokenText);
    }

    private static int remainderMinutes(int hours, int minutesTotal) {
        return minutesTotal - (hours * 60);
    }
}
