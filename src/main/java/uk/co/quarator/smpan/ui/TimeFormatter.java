/*
 * Turns a position into whole seconds once, at creation, and formats them each time asString is
 * called.
 */
package uk.co.quarator.smpan.ui;

import java.util.Locale;

import uk.co.quarator.smpan.playback.model.Position;

/**
 * Spells a position out for display and accessibility: "m:ss", or "h:mm:ss" from an hour on.
 */
public final class TimeFormatter {
    private final long seconds;

    private TimeFormatter(long seconds) {
        this.seconds = seconds;
    }

    public static TimeFormatter from(Position position) {
        // Negative positions become zero, and integer division drops the milliseconds, so 65,999
        // ms becomes 65 s.
        return new TimeFormatter(Math.max(0, position.toLong()) / 1000);
    }

    public String asString() {
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        // For 3725 s, hours is 1 and minutes is 3725/60 % 60 = 2, which gives 1:02:05. For 65 s
        // the result is 1:05.
        if (hours > 0) {
            return String.format(Locale.UK, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.UK, "%d:%02d", minutes, seconds % 60);
    }
}
