package co.uk.miraria.downloader.format;

import android.content.res.Resources;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.util.R;

public class SizeFormatter {

    // Returns the localised and formated size of the given download.
    public static String formatSize(Resources resources, Download download) {
        return formatSize(resources, download.getTotalBytes());
    }

    // Returns the localised and formated size of the given download.
    public static String formatSize(Resources resources, long size) {
        String formattedSize;

        // Exactly 1 GB falls into the MB branch and shows as 1024 MB.
        if (size > FormatUnit.GB) {
            double sizeUnit = (double) size / FormatUnit.GB;
            formattedSize = resources.getString(R.string.downloads_size_gb, sizeUnit);
        } else {
            // The size is truncated to whole MB, so anything under 1 MB shows as 0.
            int sizeUnit = (int) size / FormatUnit.MB;
            formattedSize = resources.getString(R.string.downloads_size_mb, sizeUnit);
        }

        return formattedSize;
    }

}
