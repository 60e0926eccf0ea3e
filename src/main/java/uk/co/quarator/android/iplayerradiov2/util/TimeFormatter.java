package uk.co.quarator.android.iplayerradiov2.util;

/**
 * Formats durations as clock strings or as words. Inputs are truncated to whole seconds and split
 * into hours, minutes and seconds. Hours wrap modulo 24, so whole days are dropped.
 */
public final class TimeFormatter {

    /**
     * Hours appear only when non-zero. For example, 3,725,000 ms is 3725 s, giving "1:02:05";
     * 65,000 ms gives "01:05"; and 25 hours shows as "1:00:00".
     */
    public static String formatMillis(long ms){
        long totalSecs = ms/1000;
        int seconds = (int) totalSecs % 60;
        int minutes = (int) ((totalSecs / 60) % 60);
        int hours   = (int) ((totalSecs / 3600) % 24);

        return hours > 0 ? formatHoursMinutesSeconds(seconds, hours, minutes) : formatMinutesSeconds(seconds, hours, minutes);
    }

    /**
     * Always includes hours, unpadded: 65 seconds gives "0:01:05".
     */
    public static String formatSeconds(long sec) {
        long totalMs = secondsToMillis(sec);
        int seconds = (int) (totalMs / 1000) % 60;
        int minutes = (int) ((totalMs / (1000*60)) % 60);
        int hours   = (int) ((totalMs / (1000*60*60)) % 24);

        return formatHoursMinutesSeconds(seconds, hours, minutes);
    }

    /**
     * Negative input is clamped to zero, so -5 gives "00:00".
     */
    public static String formatSecondsInt(int sec){
        int secs = sec >= 0 ? sec : 0;
        return formatMillis(secondsToMillis(secs));

    }

    private static String formatMinutesSeconds(int seconds, int hours, int minutes) {
        String formattedDuration = "";
        formattedDuration += String.format("%02d",minutes);
        formattedDuration += ":";
        formattedDuration += String.format("%02d",seconds);
        return formattedDuration;
    }

    private static String formatHoursMinutesSeconds(int seconds, int hours, int minutes){
        String formattedDuration = "";
        formattedDuration += String.format("%d",hours);
        formattedDuration += ":";
        formattedDuration += formatMinutesSeconds(seconds, hours, minutes);
        return formattedDuration;
    }

    /**
     * Lists only non-zero parts, and seconds only when hours and minutes are both zero. For
     * example, 3660 s gives "1 hour, 1 minute", 45 s gives "45 seconds", and 0 gives an empty
     * string.
     */
    private static String formatVerbose(int seconds, int hours, int minutes) {
        String formattedDuration = "";

        if(hours > 0)  {
            formattedDuration += hours;
            formattedDuration += (hours > 1) ? " hours, " : " hour, ";
        }

        if(minutes > 0) {
            formattedDuration += minutes;
            formattedDuration += (minutes > 1) ? " minutes, " : " minute";
        }

        if (hours == 0 && minutes == 0 && seconds > 0) {
            formattedDuration += seconds;
            formattedDuration += (seconds > 1) ? " seconds" : " second";
        }

        return formattedDuration;
    }

    public static String formatMillisVerbose(long ms) {
        // Divides to whole seconds before the int cast, so sub-second remainders are dropped.
        return formatSecondsVerbose((int)(ms/1000));
    }

    public static String formatSecondsVerbose(int sec) {
        long totalMs = secondsToMillis(sec);
        int seconds = (int) ((totalMs / 1000) % 60);
        int minutes = (int) ((totalMs / (1000*60)) % 60);
        int hours   = (int) ((totalMs / (1000*60*60)) % 24);

        return formatVerbose(seconds, hours, minutes);
    }

    /**
     * The long cast truncates toward zero: 1.9999 seconds gives 1999.
     */
    public static long toMillis(double seconds){
        return (long) (seconds * 1000d);
    }

    public static long secondsToMillis(long sec){
        return sec * 1000L;
    }
}
