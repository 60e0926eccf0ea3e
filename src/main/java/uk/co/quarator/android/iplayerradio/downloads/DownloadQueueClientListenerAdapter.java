/*
 * Implements eight DownloadQueueClientListener callbacks as empty bodies, so a subclass overrides
 * only the events it cares about. It is abstract, so it must be subclassed, for example
 * anonymously, before use.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.client.DownloadQueueClientListener;

public abstract class DownloadQueueClientListenerAdapter implements DownloadQueueClientListener
{
    @Override
    public void onDownloadsChanged()
    {
    }

    /**
     * Called per download; an empty body means state changes are ignored unless overridden.
     */
    @Override
    public void onDownloadStateChanged(Download download)
    {
    }

    @Override
    public void onDownloadAssetStateChanged(Download download, DownloadAsset downloadAsset)
    {
    }

    @Override
    public void onNetworkAvailable(boolean isNetworkAvailable)
    {
    }

    @Override
    public void onStorageAvailable(boolean isStorageAvailable)
    {
    }

    @Override
    public void onServiceAvailable(boolean isServiceAvailable)
    {
    }

    @Override
    public void onEnvironmentValid(boolean isEnvironmentValid)
    {
    }

    @Override
    public void onMetadataUpdated(Metadata metadata)
    {
    }
}
