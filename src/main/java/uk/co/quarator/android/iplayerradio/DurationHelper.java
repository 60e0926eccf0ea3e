/*
 * Formats a millisecond time as clock-style or worded text, switching to hours-first formats at an
 * hour or more and returning an empty string for negative input.
 */
package uk.co.quarator.android.iplayerradio;

import java.util.concurrent.TimeUnit;

public class DurationHelper {

    public static String getSimpleTime(int ms) {
        return getSimpleTime(ms, ms);
    }

    /**
     * The format follows duration_ms, so a position inside a long programme keeps the hour field:
     * 125,000 ms of a two-hour show gives "0:02:05", while on its own it gives "02:05".
     */
    public static String getSimpleTime(int ms, int duration_ms) {
        DurationHelper dh = new DurationHelper(ms, duration_ms);
        return duration_ms < 0 ? "" : dh.isUnderHour() ? String.format("%02d:%02d", dh.getMinutes(), dh.getSeconds())
                : String.format("%d:%02d:%02d", dh.getHours(), dh.getMinutes(), dh.getSeconds());
    }

    public static String getShortTime(int ms) {
        DurationHelper dh = new DurationHelper(ms, ms);
        return ms < 0 ? "" : dh.isUnderHour() ? String.format("%d:%02d min", dh.getMinutes(), dh.getSeconds()) : String
                .format("%d:%02d h", dh.getHours(), dh.getMinutes());
    }

    public static String getToLongTime(int ms) {
        DurationHelper dh = new DurationHelper(ms, ms);
        return ms < 0 ? "" : dh.isUnderHour() ? String.format("%d minutes and %02d seconds", dh.getMinutes(),
                dh.getSeconds()) : String.format("%d hours and %02d minutes", dh.getHours(), dh.getMinutes());
    }

    private final int mCurrentTimeMs;
    private final int mDurationMs;

    private DurationHelper(int ms, int duration_ms) {
        this.mCurrentTimeMs = ms;
        this.mDurationMs = duration_ms;
    }

    private long getHours() {
        return TimeUnit.MILLISECONDS.toHours(mCurrentTimeMs);
    }

    private long getMinutes() {
        // Hours, minutes and seconds are each what remains after the larger unit, so 3,725,000 ms
        // splits into 1, 2 and 5.
        return TimeUnit.MILLISECONDS.toMinutes(mCurrentTimeMs) - TimeUnit.HOURS.toMinutes(getHours());
    }

    private long getSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(mCurrentTimeMs)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mCurrentTimeMs));
    }

    private boolean isUnderHour() {
        // Strictly below 3,600,000 ms; exactly one hour already uses the hours format.
        return mDurationMs < 1000 * 60 * 60;
    }

}
