package co.uk.miraria.downloader.queue.client;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.metadata.Metadata;

/**
 * This listener is called by the client when the queue has received an update.
 * These updates come from the DownloadQueueService.
 */
public interface DownloadQueueClientListener {
	
	/**
	 * Called when the downloads have changed, this means downloads have been 
	 * added, updated, removed or moved.
	 */
	public void onDownloadsChanged();
	
	/**
	 * Called when the state of a download has changed.
	 * @param download
	 */
	public void onDownloadStateChanged(Download download);
	
	/**
	 * Called when a downloadAssets state has changed.
	 * @param download
	 * @param downloadAsset asset that has been updated
	 */
	public void onDownloadAssetStateChanged(Download download, DownloadAsset downloadAsset);
	
	/**
	 * Called when the network has changed. This can be either at connect time
	 * or afterwards.
	 * @param isAvailable
	 */
	public void onNetworkAvailable(boolean isAvailable);
	
	/**
	 * Called when the storage has changed. This can either be at connect time
	 * or afterwards.
	 * @param isAvailable
	 */
	public void onStorageAvailable(boolean isAvailable);
	
	/**
	 * Called when the service is available, this means the service
	 * has been connected successfully. Before you can use the service you 
	 * must wait for this call. It also informs you when the service gets
	 * disconnected.
	 * @param available
	 */
	public void onServiceAvailable(boolean available);
	
	/**
	 * Called when the validity of the environment has changed.
	 * @param valid
	 */
	public void onEnvironmentValid(boolean valid);
	
	/**
	 * Called when the metadata of the queue has been updated.
	 * @param metadata - the metadata bound to the queue
	 */
	public void onMetadataUpdated(Metadata metadata);
}
