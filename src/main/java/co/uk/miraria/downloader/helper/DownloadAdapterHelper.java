/*
 * Static helpers that turn an iterable of downloads into the lists an adapter shows. Completed
 * downloads are sorted by a comparator and grouped into DownloadStack entries by a
 * DownloadStackRelation id. Queued downloads get a StorageSpaceValues marker where their running
 * remaining bytes first exceed the usable free space. There are also position lookups and a
 * thumbnail cache keyed by media id. Most methods clear and refill a list the caller passes in and
 * return it, so one list can be reused between refreshes. The Object lists mix Download,
 * DownloadStack and StorageSpaceValues entries.
 */
package co.uk.miraria.downloader.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.helper.stack.DownloadStack;
import co.uk.miraria.downloader.helper.stack.DownloadStackRelation;
import co.uk.miraria.downloader.storage.StorageSpaceValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadAdapterHelper {

    /**
     * Returns the completed downloads whose relation id equals stackId, in comparator order, as
     * the members of one expanded stack. stackId must be non-null because equals is called on it.
     */
    public static List<Object> getCompletedDownloadStack(List<Object> entries, String stackId, DownloadStackRelation relator, Comparator<Download> completedComparator, Iterable<Download> downloads) {

        ArrayList<Download> completedDownloadList = new ArrayList<>();
        getCompletedDownloads(completedDownloadList, completedComparator, downloads);

        entries.clear();
        for (Download download : completedDownloadList) {

            String id = relator.getStackId(download);
            if (stackId.equals(id) && download.isCompleted()) {
                entries.add(download);
            }
        }

        return entries;
    }

    /**
     * Groups the sorted completed downloads by stack id. Each pass takes the first remaining
     * download as head, moves every later download with the same id into a DownloadStack started
     * with that head, and adds either the stack or the lone download. Example with ids A, B, A, C
     * for d1..d4: pass one gives stack[d1,d3], pass two d2, pass three d4. getStackId must return
     * non-null for each head, since equals is called on it.
     */
    public static List<Object> getCompletedDownloads(List<Object> entries, DownloadStackRelation relator, Comparator<Download> completedComparator, Iterable<Download> downloads) {

        ArrayList<Download> completedDownloadList = new ArrayList<>();
        getCompletedDownloads(completedDownloadList, completedComparator, downloads);

        entries.clear();
        // The inner scan uses up the iterator, so each pass handles exactly one group and needs a
        // fresh iterator over what is left.
        while (completedDownloadList.size() > 0) {
            Iterator<Download> downloadIterator = completedDownloadList.iterator();
            while (downloadIterator.hasNext()) {

                Download download = downloadIterator.next();
                // The head is removed before the scan, so the scan cannot match it against itself.
                downloadIterator.remove();

                String stackId = relator.getStackId(download);
                DownloadStack stack = null;

                // the remaining downloads are scanned with the same iterator; unmatched ones stay for the next pass
                while (downloadIterator.hasNext()) {

                    Download stackDownload = downloadIterator.next();
                    String stackDownloadId = relator.getStackId(stackDownload);

                    if (stackId.equals(stackDownloadId)) {
                        // The stack is created only on the first match, so a download with no
                        // partner is added as itself rather than as a one-item stack.
                        if (stack == null) {
                            stack = new DownloadStack(stackId);
                            stack.addDownload(download);
                        }

                        stack.addDownload(stackDownload);
                        downloadIterator.remove();
                    }
                }

                if (stack != null) {
                    entries.add(stack);
                } else {
                    entries.add(download);
                }
            }
        }

        return entries;
    }

    /**
     * Filters to completed downloads and sorts them with the comparator; both the grouping
     * overload and getCompletedDownloadStack build on this order.
     */
    public static List<Download> getCompletedDownloads(List<Download> completedDownloadList, Comparator<Download> completedComparator, Iterable<Download> downloads) {

        completedDownloadList.clear();
        for (Download download : downloads) {

            if (download.isCompleted()) {
                completedDownloadList.add(download);
            }
        }

        Collections.sort(completedDownloadList, completedComparator);

        return completedDownloadList;
    }

    /**
     * Copies every download in iteration order, so positions agree with indexOfDownload on the
     * same iterable.
     */
    public static List<Download> getDownloads(List<Download> downloadList, Iterable<Download> downloads) {

        downloadList.clear();
        for (Download download : downloads) {

            downloadList.add(download);
        }

        return downloadList;
    }

    /**
     * Keeps downloads that are not completed, in iteration order, and adds no storage marker.
     */
    public static List<Download> getQueuedDownloads(List<Download> queuedDownloadList, Iterable<Download> downloads) {

        queuedDownloadList.clear();
        for (Download download : downloads) {

            if (!download.isCompleted()) {
                queuedDownloadList.add(download);
            }
        }

        return queuedDownloadList;
    }

    /**
     * Fills the queued list and inserts storageSpaceValues once, just before the first download at
     * which the running remaining bytes exceed free bytes minus the minimum reserve.
     */
    public static void getQueuedDownloads(List<Object> queuedDownloadList, Iterable<Download> downloads, StorageSpaceValues storageSpaceValues) {

        boolean sufficientSpace = true;

        storageSpaceValues.update();
        long freeBytes = storageSpaceValues.evaluateFreeBytes();
        long minimumFreeBytes = storageSpaceValues.evaluateMinimumFreeBytes();
        // Example: 500 free and 100 minimum give 400 available; downloads needing 150, 200 and 100
        // bytes reach totals 150, 350 and 450, so the marker goes before the third.
        long availableBytes = freeBytes - minimumFreeBytes;
        long totalRemainingBytes = 0;

        queuedDownloadList.clear();
        for (Download download : downloads) {

            if (!download.isCompleted()) {

                if (sufficientSpace) {

                    long currentBytes = download.getCurrentBytes();
                    long totalBytes = download.getTotalBytes();

                    // A total of Long.MIN_VALUE is skipped, so that download adds nothing to the
                    // running sum.
                    if (totalBytes != Long.MIN_VALUE) {
                        long remainingBytes = totalBytes - currentBytes;
                        totalRemainingBytes += remainingBytes;
                    }

                    if (totalRemainingBytes > availableBytes) {

                        queuedDownloadList.add(storageSpaceValues);

                        // Once the marker is placed the sums stop, so later downloads are appended
                        // unchecked and the marker appears only once.
                        sufficientSpace = false;
                    }
                }

                queuedDownloadList.add(download);
            }
        }
    }

    /**
     * Maps an adapter position to the download's index in downloads, or -1 if it is absent. A
     * marker position uses the entry after it; getQueuedDownloads always adds the marker directly
     * before a download.
     */
    public static int getDownloadDropPosition(int position, List<Object> list, Iterable<Download> downloads) {

        Object object = list.get(position);

        // select next object if this is the storage space entry
        if (object instanceof StorageSpaceValues) {

            object = list.get(position + 1);
        }

        Download download = (Download) object;

        return indexOfDownload(download, downloads);
    }

    /**
     * Recycles and drops cached thumbnails whose media id no longer appears in downloadList. It
     * removes through the key iterator so the map can change while being iterated.
     */
    public static void cleanDownloadThumbnails(List<Object> downloadList, HashMap<String, Bitmap> idThumbnailMap) {

        Iterator<String> mediaItr = idThumbnailMap.keySet().iterator();
        while (mediaItr.hasNext()) {

            String mediaId = mediaItr.next();
            if (!hasDownload(mediaId, downloadList)) {

                Bitmap thumbnail = idThumbnailMap.get(mediaId);
                if (thumbnail != null) {
                    thumbnail.recycle();
                }

                mediaItr.remove();
            }
        }
    }

    /**
     * On a cache miss the file is decoded and the result is stored even when decodeFile returns
     * null. The null check treats such an entry as a miss, so that file is decoded again on the
     * next call.
     */
    public static Bitmap getDownloadThumbnail(String mediaId, String thumbnailFile, HashMap<String, Bitmap> idThumbnailMap) {

        Bitmap thumbnail = idThumbnailMap.get(mediaId);
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeFile(thumbnailFile);
            idThumbnailMap.put(mediaId, thumbnail);
        }

        return thumbnail;
    }

    /**
     * For a stack only the primary download's media id is compared; entries of other types leave
     * id null and never match.
     */
    public static boolean hasDownload(String mediaId, Iterable<Object> downloads) {

        for (Object entry : downloads) {
            String id = null;

            if (entry instanceof Download) {
                Download download = (Download) entry;
                id = download.getMediaId();
            } else if (entry instanceof DownloadStack) {
                DownloadStack stack = (DownloadStack) entry;
                Download download = stack.getPrimaryDownload();
                id = download.getMediaId();
            }

            if (id != null && mediaId.equals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when download is found and every earlier entry is completed, so it is
     * first among unfinished downloads. It returns false when download is absent.
     */
    public static boolean isDownloadNext(Download download, Iterable<Download> downloads) {

        boolean notCompleted = false;
        for (Download listDownload : downloads) {

            if (download.equals(listDownload)) {
                return !notCompleted;
            }

            if (!listDownload.isCompleted()) {
                notCompleted = true;
            }
        }

        return false;
    }

    /**
     * Index of the first entry equal to download, or -1 when none matches.
     */
    public static int indexOfDownload(Download download, Iterable<Download> downloads) {

        int index = 0;
        for (Download downloadsEntry : downloads) {

            if (download.equals(downloadsEntry)) {
                return index;
            }

            ++index;
        }

        return -1;
    }
}
