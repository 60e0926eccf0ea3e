/*
 * An ordered group of distinct downloads sharing a stack id. The first download added is the
 * primary one, used for media-id lookups. addDownload ignores a download already present by
 * equals, so members keep their first-insertion order. getTotalBytes adds up each member's
 * reported total.
 */
package co.uk.miraria.downloader.helper.stack;

import co.uk.miraria.downloader.Download;

import java.util.Vector;

public class DownloadStack {

    private final String id;
    private final Vector<Download> downloads;

    public DownloadStack(String id) {

        this.id = id;
        this.downloads = new Vector<>();
    }

    public String getId() {
        return id;
    }

    public Download getPrimaryDownload() {
        // Null when the stack is empty.
        return (downloads.size() > 0) ? downloads.get(0) : null;
    }

    public void addDownload(Download download) {

        if (!downloads.contains(download)) {
            downloads.add(download);
        }
    }

    public void removeDownload(Download download) {

        if (downloads.contains(download)) {
            downloads.remove(download);
        }
    }

    public Download get(int i) {
        return downloads.get(i);
    }

    public int size() {
        return downloads.size();
    }

    public long getTotalBytes() {

        long totalBytes = 0;

        for (int i = 0; i < downloads.size(); i++) {
            Download download = downloads.get(i);
            totalBytes += download.getTotalBytes();
        }

        return totalBytes;
    }
}
