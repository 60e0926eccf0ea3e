/*
 * Orders downloads by their podcast_title metadata using String.compareTo, which is case-sensitive
 * and compares UTF-16 code units.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import co.uk.miraria.downloader.Download;

import java.util.Comparator;

public class DownloadTitleComparator implements Comparator<Download> {

    @Override
    public int compare(Download lhs, Download rhs) {
        String lhsName = lhs.getMetadata().getString("podcast_title");
        String rhsName = rhs.getMetadata().getString("podcast_title");
        return lhsName.compareTo(rhsName);
    }

}
