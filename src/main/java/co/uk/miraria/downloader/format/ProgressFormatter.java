package co.uk.miraria.downloader.format;

import android.content.res.Resources;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.dto.DownloadDTO;
import co.uk.miraria.downloader.task.speed.DownloadSpeedAverage;
import co.uk.miraria.downloader.util.R;

public class ProgressFormatter {

    // Returns a measure of the time remaining for
    // download to complete formated to a given resource.
    public static String formatTimeLeft(Resources resources, DownloadDTO download) {
        long speed = download.getBytesPerSecond();
        return formatTimeLeft(resources, download, speed);
    }

    public static String formatTimeLeft(Resources resources, Download download,
        DownloadSpeedAverage speed) {

        return formatTimeLeft(resources, download, speed.getBytesPerSecond());
    }

    public static String formatTimeLeft(Resources resources, Download download, long speed) {
        String formattedTimeLeft = "";

        long downloadedSize = download.getCurrentBytes();
        long totalSize = download.getTotalBytes();

        // Total size is unknown
        if (totalSize != Long.MIN_VALUE) {
            long time = DownloadSpeedAverage.getTime(downloadedSize, totalSize, speed);
            formattedTimeLeft = ProgressFormatter.formatTimeLeft(resources, time);
        }

        return formattedTimeLeft;
    }

    // Returns a measure of the time remaining for
    // download to complete formated to a given resource.
    public static String formatTimeLeft(Resources resources, long time) {
        String formattedTimeLeft;

        // Long.MAX_VALUE comes back when the remaining time cannot be estimated, for example with
        // zero speed, and it gets its own wording.
        if (time == Long.MAX_VALUE) {
            formattedTimeLeft = resources.getString(R.string.downloads_progress_time_infinite);
        } else {
            // String representation of time value
            String formattedTime = formatTime(resources, time);

            // Wrap time value in localised resource
            formattedTimeLeft = (!"".equals(formattedTime) ?
                resources.getString(R.string.downloads_progress_time_left, formattedTime) : "");
        }

        return formattedTimeLeft;
    }

    // Returns a formatted measure of the time remaining for download to complete formated to
    // a given resource.
    private static String formatTime(Resources resources, long time) {
        // Time constituents
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        // Anything over 30s is rounded to the nearest minute and drops its seconds. For example,
        // 90000 ms plus 30000 gives 120000, which shows as 2 minutes.
        if (time > 30 * FormatUnit.SECOND) {
            // Approximate time
            time += 30 * FormatUnit.SECOND;
            // The cast applies to time before the division, so times longer than about 24 days
            // wrap around.
            hours = (int) time / FormatUnit.HOUR;
            minutes = (int) time / FormatUnit.MINUTE;

            // Constrain minutes value
            if (hours > 0) {
                // Once hours are present, minutes show only the remainder within the hour. For
                // example, 5400000 ms plus 30000 shows as 1 hour 31 minutes.
                minutes = (int) (time % FormatUnit.HOUR) / FormatUnit.MINUTE;
            }
        } else {
            seconds = (int) time / FormatUnit.SECOND;
        }

        return formatTime(resources, hours, minutes, seconds);
    }

    // Returns a formatted measure of the time remaining for
    // download to complete formated to a given resource.
    private static String formatTime(Resources resources, int hours, int minutes, int seconds) {
        String hoursValue = TimeFormatter.formatHours(resources, hours);
        String minutesValue = TimeFormatter.formatMinutes(resources, minutes);
        String secondsValue = TimeFormatter.formatSeconds(resources, seconds);

        // Empty parts leave extra spaces behind, and trim removes only those at the ends.
        return resources.getString(R.string.downloads_progress_time, hoursValue,
            minutesValue, secondsValue).trim();
    }

    // Returns a formated measure of the download progress as obtained from the
    // given download, which includes the downloaded and total size, formated
    // to a given resource.
    public static String formatSize(Resources resources, Download download) {
        return formatSize(resources, download.getCurrentBytes(), download.getTotalBytes());
    }

    // Returns a formated measure of the download progress in terms of
    // downloaded size and total size, formated to a given resource.
    public static String formatSize(Resources resources, long downloadedSize, long totalSize) {
        String formattedSize;
        // Check whether the total file size is known
        // or indeterminate.
        if (totalSize != Long.MIN_VALUE) {
            // Above 1 GB the sizes are shown as fractional GB, and anything at or below that is
            // shown as whole MB using integer division.
            if (totalSize > FormatUnit.GB) {
                double downloadedSizeUnit = (double) downloadedSize / FormatUnit.GB;
                double totalSizeUnit = (double) totalSize / FormatUnit.GB;

                formattedSize = resources.getString(R.string.downloads_progress_size_gb,
                    downloadedSizeUnit, totalSizeUnit);
            } else {
                // The cast happens before the division, so sizes beyond the int range would wrap.
                // That cannot happen here, since this branch only runs for totals up to 1 GB.
                int downloadedSizeUnit = (int) downloadedSize / FormatUnit.MB;
                int totalSizeUnit = (int) totalSize / FormatUnit.MB;

                formattedSize = resources.getString(R.string.downloads_progress_size_mb,
                    downloadedSizeUnit, totalSizeUnit);
            }
        } else {
            // With an unknown total, only the downloaded amount is shown.
            formattedSize = SizeFormatter.formatSize(resources, downloadedSize);
        }

        return formattedSize;
    }

}
