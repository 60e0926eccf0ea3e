/*
 * Read-only view of a download made of ordered assets, exposing its byte progress, state, error,
 * completion time and metadata. TOTAL_BYTES_UNKNOWN equals Long.MIN_VALUE, the smallest long.
 */
package co.uk.miraria.downloader;

import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.state.DownloadState;

public interface Download {

	public final static long TOTAL_BYTES_UNKNOWN = -9223372036854775808L;

	public boolean isCompleted();
	
	public String getMediaId();
	
	public DownloadState getState(); 
	
	public DownloadError getError();
	
	public long getTotalBytes();
	
	public long getCurrentBytes();
	
	public long getTimeCompleted();
	
	public int getAssetCount();
	
	public DownloadAsset getAsset(int index);

	public DownloadAsset getAssetById(String assetId);

	public Metadata getMetadata();
	
}
