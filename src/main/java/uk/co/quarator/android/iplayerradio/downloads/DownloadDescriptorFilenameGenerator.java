/*
 * Turns a URL into a file-name-safe id by swapping every character outside letters, digits, dot,
 * underscore and hyphen for an underscore.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.content.Context;

/**
 * The media id of a podcast download: its audio URL made safe as a file name (the download's
 * descriptor is stored under it), so the same URL always gives the same id.
 */
public class DownloadDescriptorFilenameGenerator {

    private DownloadDescriptorFilenameGenerator() {
    }

    public static String getMediaId(Context context, String url) {
        return url == null ? null : url.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
