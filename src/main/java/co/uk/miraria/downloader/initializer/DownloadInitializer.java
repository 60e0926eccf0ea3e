package co.uk.miraria.downloader.initializer;

import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.target.DownloadTarget;

/**
 * Brings a stored download into line with its target before use; both methods may change the
 * download and report whether they did.
 */
public interface DownloadInitializer
{

    /**
     * Initializes a download from a target.
     *
     * @param download the download
     * @param downloadTarget the download target
     *
     * @return true if the download was initialized, and false otherwise.
     */
    boolean initializeDownload(DownloadData download, DownloadTarget downloadTarget);

    /**
     * Sanitizes a download from a target.
     *
     * @param download the download
     * @param downloadTarget the download target
     *
     * @return true if the download was sanitized, and false otherwise.
     */
    boolean sanitizeDownload(DownloadData download, DownloadTarget downloadTarget);
}
