/*
 * Drains a queue of download requests held in a local database, after dispatch opens that database
 * from a context and hands it to processQueue. When the completed count is positive, every stored
 * request is first saved into the episode lookup as a podcast episode. The database then turns the
 * same requests into download items, which go to the download manager, and finally the database is
 * cleared. When the count is zero or less, nothing is reported and the database is deleted
 * instead.
 */
package uk.co.quarator.android.iplayerradiov2.application.downloads;

import android.content.Context;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.downloads.enough.DownloadItem;
import uk.co.quarator.android.iplayerradiov2.downloads.enough.EnoughDatabase;
import uk.co.quarator.android.iplayerradiov2.downloads.enough.MetadataMapper;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.podcast.cache.CachedEpisodeLookup;

public final class DownloadQueueProcessor {

    public static void dispatch(Context context, DownloadManager downloader, CachedEpisodeLookup cachedEpisodeLookup) {
        EnoughDatabase database = new EnoughDatabase(context);
        processQueue(database, downloader, cachedEpisodeLookup);
    }

    private static void processQueue(EnoughDatabase enoughDatabase, DownloadManager downloadManager, CachedEpisodeLookup cachedEpisodeLookup) {
        // A zero or negative count skips both passes, and the database is deleted rather than
        // cleared.
        if (enoughDatabase.countCompleted() > 0) {
            List<EnoughDatabase.DownloadRequest> requests = enoughDatabase.readRequests();

            reportQueuedDownloads(cachedEpisodeLookup, requests);
            reportResults(enoughDatabase, downloadManager, requests);

            // Runs only after both passes have used the list read above, so clearing cannot cut
            // either pass short.
            enoughDatabase.clear();
        } else {
            enoughDatabase.deleteDatabase();
        }
    }

    private static void reportQueuedDownloads(CachedEpisodeLookup downloader, List<EnoughDatabase.DownloadRequest> requests) {
        for (EnoughDatabase.DownloadRequest request: requests) {
            EnoughDatabase.Asset audioAsset = request.getAudioAsset();

            // The metadata URL comes from the request's other asset, while the media URL and size
            // come from its audio asset.
            String metaUrl = request.getOtherAsset().getUri().toString();
            String mediaUrl = audioAsset.getUri().toString();
            String downloadId = request.getId();
            long mediaSize = audioAsset.getSize();

            downloader.save(MetadataMapper.toPodcastEpisode(downloadId, metaUrl, mediaUrl, mediaSize, request.getMetadata()));
        }
    }

    private static void reportResults(EnoughDatabase enoughDatabase, DownloadManager downloadManager, List<EnoughDatabase.DownloadRequest> requests) {
        List<DownloadItem> downloads = enoughDatabase.buildDownloads(requests);

        for (DownloadItem download: downloads) {
            downloadManager.addRequest(download);
        }
    }

}
