/*
 * Read-only view of one downloadable asset: its id, source URL, local file, state and metadata.
 */
package co.uk.miraria.downloader;

import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.state.DownloadState;

public interface DownloadAsset {

	/**
	 * Long.MIN_VALUE; DownloadData.getTotalBytes leaves this out of its sum.
	 */
	public final static long CONTENT_LENGTH_UNKNOWN = -9223372036854775808L;

	/**
	 * Long.MAX_VALUE; DownloadData.getTotalBytes also leaves this out of its sum.
	 */
	public final static long CONTENT_LENGTH_AUTO = 9223372036854775807L;

	/**
	 * Integer.MIN_VALUE, so an asset with this priority sorts ahead of all others in DownloadData.
	 */
	public final static int PRIORITY_AUTO = -2147483648;
	
	public String getAssetId();

	public String getUrl();
	
	public String getFile();
	
	public DownloadState getState();
	
	public Metadata getMetadata();
	
}
