package co.uk.miraria.downloader.source;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;

import java.io.IOException;
import java.io.InputStream;

/**
 * A byte source for one asset. Both sources here resume from the asset's current byte count, and
 * close releases what open or getContentLength left held.
 */
public interface DownloadSource {

    /**
     * Open a stream for the given download and asset.
     */
    InputStream open(DownloadData download, DownloadAssetData downloadAsset) throws IOException;

    /**
     * Returns the length of the asset in bytes
     */
    long getContentLength(DownloadData download, DownloadAssetData downloadAsset) throws IOException;


    /**
     * Close the stream and any resources associated with it
     */
    void close(DownloadData downloadData, DownloadAssetData downloadAsset) throws IOException;

}
