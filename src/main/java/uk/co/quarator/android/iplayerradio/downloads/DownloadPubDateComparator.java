/*
 * Sorts downloads newest first by their "episode_pub_date" metadata value; comparing rhs to lhs
 * reverses natural order, so a larger (later) date sorts earlier.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import co.uk.miraria.downloader.Download;

import java.util.Comparator;

public class DownloadPubDateComparator implements Comparator<Download>
{
    @Override
    public int compare(Download lhs, Download rhs)
    {
        Long lhsPubDate = lhs.getMetadata().getLong("episode_pub_date");
        Long rhsPubDate = rhs.getMetadata().getLong("episode_pub_date");
        
        return rhsPubDate.compareTo(lhsPubDate);
    }
}
