/*
 * Sorts downloads so the soonest expiry comes first, using the expiry value a subclass derives for
 * each download. It compares explicitly rather than subtracting longs, which could overflow.
 */
package co.uk.miraria.downloader.expiry;

import co.uk.miraria.downloader.Download;

import java.util.Comparator;

public abstract class ExpiryComparator implements Comparator<Download> {

    abstract public long getExpiry(Download download);

    // Orders downloads by ascending expiry
    public int compare(Download lhs, Download rhs) {
        long lhsDownloadExpiry = getExpiry(lhs);
        long rhsDownloadExpiry = getExpiry(rhs);

        return (lhsDownloadExpiry < rhsDownloadExpiry ? -1 :
                lhsDownloadExpiry > rhsDownloadExpiry ? 1 : 0);
    }

}
