package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the contents whose download ('Download & Play') is set up. A content registers when it
 * enables the download, which starts when the content is opened; the cache keeps an entry naming
 * the content and what of it is downloaded. Cancelling stops the content and tells its listener.
 */
public final class DownloadManager {

    private static final class Download {
        final DRMContentImpl content;
        final DownloadListener listener;
        boolean active;

        Download(DRMContentImpl content, DownloadListener listener) {
            this.content = content;
            this.listener = listener;
        }
    }

    private final Map<UUID, Download> downloads = new LinkedHashMap<UUID, Download>();

    synchronized UUID registerDownload(DRMContent.DownloadAndPlayRequest request, DRMContentImpl content, DownloadListener listener) {
        UUID id = UUID.randomUUID();
        downloads.put(id, new Download(content, listener));

        String key = CacheHelper.toKey(content.getOriginalContentURI().toString());
        CachedChunk entry = CacheHelper.getEntry(key);
        if (entry == null) {
            entry = CacheHelper.createEntry(key, "download", 0, new byte[0]);
            entry.complete = false;
        }
        entry.uri = content.getOriginalContentURI();
        entry.request = request;
        CacheHelper.store(entry);
        return id;
    }

    synchronized void activateDownload(UUID id) {
        Download download = downloads.get(id);
        if (download != null) {
            download.active = true;
        }
    }

    synchronized void unregisterDownload(UUID id) {
        downloads.remove(id);
    }

    synchronized List<DRMContent> getDownloading() {
        List<DRMContent> result = new ArrayList<DRMContent>();
        for (Download download : downloads.values()) {
            if (download.active) {
                result.add(download.content);
            }
        }
        return result;
    }

    /**
     * Sets up the content's download and opens it, which starts the download.
     */
    UUID download(DRMContent content) {
        UUID id = content.enableDownloadAndPlay();
        ((DRMContentImpl) content).prepare();
        return id;
    }

    boolean cancel(UUID id) {
        Download download;
        synchronized (this) {
            download = downloads.remove(id);
        }
        if (download == null) {
            return false;
        }
        download.content.stopPlayback();
        download.listener.stopped(0, 0, 0);
        return true;
    }

    int cancelAllDownloads() {
        List<UUID> ids;
        synchronized (this) {
            ids = new ArrayList<UUID>(downloads.keySet());
        }
        int cancelled = 0;
        for (UUID id : ids) {
            if (cancel(id)) {
                cancelled++;
            }
        }
        return cancelled;
    }
}
