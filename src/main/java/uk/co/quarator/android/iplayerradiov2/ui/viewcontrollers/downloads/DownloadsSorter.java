/*
 * Orders download queue items for display by title (AZ) or by date (EXPIRY), and returns a copy in
 * input order for any other order. Each item is wrapped in a SortableDownload that holds a title
 * and an expiry date read from the item's type-specific details. The wrappers are sorted with a
 * comparator built from a title comparator and a date comparator, then unwrapped into a new list.
 * Both comparators distinguish only completed items, so unfinished downloads keep their input
 * order ahead of completed ones.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;

public class DownloadsSorter
{

    /**
     * The input list is only read; both branches return a new list, so callers may change the
     * result freely.
     */
    public static List<DownloadQueueItem> sortDownloads(DownloadsSortOrder sortOrder, List<DownloadQueueItem> downloadQueueItems)
    {
        if (sortOrder == DownloadsSortOrder.AZ || sortOrder == DownloadsSortOrder.EXPIRY)
        {
            List<SortableDownload> sortableList = toSortableList(downloadQueueItems);
            sortInPlace(sortOrder, sortableList);
            List<DownloadQueueItem> results = new ArrayList<DownloadQueueItem>();
            for (SortableDownload entry : sortableList)
            {
                results.add(entry.download);
            }
            return results;
        }
        else
        {
            // Just copy the array
            List<DownloadQueueItem> copy = new ArrayList<DownloadQueueItem>();
            for (DownloadQueueItem item : downloadQueueItems)
            {
                copy.add(item);
            }
            return copy;
        }
    }

    static List<SortableDownload> toSortableList(List<DownloadQueueItem> downloads)
    {
        List<SortableDownload> results = new ArrayList<SortableDownload>();
        for (DownloadQueueItem item : downloads)
        {
            results.add(toSortable(item));
        }
        return results;
    }

    @SuppressWarnings(
                      {
                              "rawtypes", "unchecked"
                      })
    static void sortInPlace(DownloadsSortOrder sortOrder, List<? extends DownloadDetails> downloads)
    {
        if (sortOrder == DownloadsSortOrder.AZ)
        {
            Collections.sort(downloads, new TitleThenDateComparator());
        }
        else
        {
            Collections.sort(downloads, new DateThenTitleComparator());
        }
    }

    /**
     * Only DrmStream items get an expiry date, read through DownloadItemReader. The two podcast
     * kinds get their series title and no date, and any other type keeps an empty title and a null
     * date.
     */
    private static SortableDownload toSortable(DownloadQueueItem download)
    {
        Date expiry = null;
        String title = "";
        switch (download.getType())
        {
            case DrmStream:
                DownloadItemReader reader = new DownloadItemReader(download);
                title = reader.getDisplayTitle();
                expiry = reader.getExpiryDate();
                break;
            case Podcast:
                DownloadedEpisodeDetails episode = new DownloadedEpisodeDetails(download);
                title = episode.getSeriesTitle();
                break;
            case EnoughPodcast:
                uk.co.quarator.android.iplayerradiov2.downloads.enough.DownloadDetails details =
                        new uk.co.quarator.android.iplayerradiov2.downloads.enough.DownloadDetails(download);
                title = details.getSeriesTitle();
                break;
            default:
                break;
        }
        return new SortableDownload(download, title, expiry);
    }

    /**
     * getCreatedDate returns the expiry date passed in, so the date comparator's created date is
     * the expiry for DrmStream items and null for all others; getKey returns the title.
     */
    static class SortableDownload implements DownloadDetails
    {
        public String title;
        public Date date;
        public DownloadQueueItem download;

        public SortableDownload(DownloadQueueItem download, String title, Date date)
        {
            this.download = download;
            this.title = title;
            this.date = date;
        }

        @Override
        public DownloadQueueItem.DownloadStatus getStatus()
        {
            return download.getStatus();
        }

        @Override
        public Date getCreatedDate()
        {
            return date;
        }

        @Override
        public String getKey()
        {
            return title;
        }

    }

    private static class DateComparator implements Comparator<DownloadDetails>
    {

        @Override
        public int compare(DownloadDetails lhs, DownloadDetails rhs)
        {
            return compareDates(lhs, rhs);
        }

        /**
         * Returns 0 unless both items are completed. For two completed items, one with no date
         * sorts after one with a date (a null lhs gives 1, a null rhs gives -1), two null dates
         * compare equal, and two dates compare ascending, earliest first.
         */
        public int compareDates(DownloadDetails lhs, DownloadDetails rhs)
        {
            int compareDates = 0;
            if (lhs.getStatus() == DownloadQueueItem.DownloadStatus.Completed && rhs.getStatus() == DownloadQueueItem.DownloadStatus.Completed)
            {
                if (lhs.getCreatedDate() != null || rhs.getCreatedDate() != null)
                {
                    if (lhs.getCreatedDate() == null)
                    {
                        compareDates = 1;
                    }
                    else if (rhs.getCreatedDate() == null)
                    {
                        compareDates = -1;
                    }
                    else
                    {
                        // Integer.MIN_VALUE marks the case where both dates are present, which
                        // Date.compareTo settles below, so this value itself is never returned.
                        compareDates = Integer.MIN_VALUE;
                    }
                }
                if (compareDates == Integer.MIN_VALUE)
                    compareDates = lhs.getCreatedDate().compareTo(rhs.getCreatedDate());
            }
            return compareDates;
        }
    }

    private static class TitleComparator implements Comparator<DownloadDetails>
    {

        @Override
        public int compare(DownloadDetails lhs, DownloadDetails rhs)
        {
            return compareTitles(lhs, rhs);
        }

        /**
         * Only pairs of completed items compare by normalised title; completed items sort after
         * other items, and pairs of other items compare as equal.
         */
        public int compareTitles(DownloadDetails lhs, DownloadDetails rhs)
        {
            int compareTitles = 0;
            if (lhs.getStatus() == DownloadQueueItem.DownloadStatus.Completed && rhs.getStatus() == DownloadQueueItem.DownloadStatus.Completed)
            {
                compareTitles = TextUtils2.normalizeTitle(lhs.getKey()).compareTo(TextUtils2.normalizeTitle(rhs.getKey()));
            }
            else if (lhs.getStatus() == DownloadQueueItem.DownloadStatus.Completed || rhs.getStatus() == DownloadQueueItem.DownloadStatus.Completed)
            {
                compareTitles = lhs.getStatus() == DownloadQueueItem.DownloadStatus.Completed ? 1 : -1;
            }
            return compareTitles;
        }

    }

    static class DateThenTitleComparator implements Comparator<DownloadDetails>
    {
        TitleComparator titleComparator = new TitleComparator();
        DateComparator dateComparator = new DateComparator();

        @Override
        public int compare(DownloadDetails lhs, DownloadDetails rhs)
        {
            return compareDateThenTitle(lhs, rhs);
        }

        /**
         * Example: two completed podcast items, both with null dates, fall through to the title
         * comparison; a completed item paired with a queued one gets 0 from the date step, and the
         * title step then puts the queued one first.
         */
        public int compareDateThenTitle(DownloadDetails lhs, DownloadDetails rhs)
        {
            int dateResult = dateComparator.compareDates(lhs, rhs);
            if (dateResult == 0)
            {
                return titleComparator.compareTitles(lhs, rhs);
            }
            else
            {
                return dateResult;
            }
        }
    }

    static class TitleThenDateComparator implements Comparator<DownloadDetails>
    {
        TitleComparator titleComparator = new TitleComparator();
        DateComparator dateComparator = new DateComparator();

        @Override
        public int compare(DownloadDetails lhs, DownloadDetails rhs)
        {
            return compareTitleThenDate(lhs, rhs);
        }

        /**
         * The title step returns 0 for equal normalised titles of completed pairs or for any pair
         * not both completed, and only then do expiry dates decide.
         */
        public int compareTitleThenDate(DownloadDetails lhs, DownloadDetails rhs)
        {
            int titleResult = titleComparator.compareTitles(lhs, rhs);
            if (titleResult == 0)
            {
                return dateComparator.compareDates(lhs, rhs);
            }
            else
            {
                return titleResult;
            }
        }
    }

}
