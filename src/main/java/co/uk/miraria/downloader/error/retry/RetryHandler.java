package co.uk.miraria.downloader.error.retry;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.error.DownloadError;

// An interface for handling download errors.
//
// This interface's implementation should contain the download error handling
// logic, e.g. such that a download error will be handled through a retry
// mechanism.
public interface RetryHandler {

    // Handle download error according to implementation.
    void handleError(Download download, DownloadAsset downloadAsset,
        DownloadError error) throws InterruptedException;

    // Handle download error resolution according to implementation.
    void resolveError(Download download, DownloadAsset downloadAsset,
        DownloadError error);

}
