/*
 * Declares storage for downloads: saving, listing, lookup and removal by id, and clearing. A
 * nested Listener receives the start, progress, error and finish of each download.
 */
package uk.co.quarator.download;

import java.util.List;

public interface DownloadStore {
    boolean hasDownload();

    void removeById(String id);

    interface Listener {
        void onStarted(Download download);

        void onProgress(Download download, DownloadStats downloadStats);

        void onError(final Download download, Failure failure);

        void onFinished(Download download);
    }

    void addListener(Listener listener);

    void save(Download download);

    List<Download> getAll();

    void clear();

    boolean contains(String id);

}
