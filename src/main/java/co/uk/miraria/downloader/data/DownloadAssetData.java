/*
 * Mutable record for one asset of a download, with the column names used to store it through
 * DownloadDataContentProvider. A new object starts STOPPED with no error, no file, zero current
 * bytes and id -1. The id is later supplied by setId or parsed from a content URI by
 * setContentUri. The instance getContentUri appends the id to the static base URI that
 * getContentUri(Context) builds, so the static method has to run first.
 */
package co.uk.miraria.downloader.data;

import android.content.Context;
import android.net.Uri;

import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.data.provider.DownloadDataContentProvider;
import co.uk.miraria.downloader.descriptor.DownloadAssetDescriptor;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.state.DownloadState;

public class DownloadAssetData implements DownloadAsset {

	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.co.uk.miraria.downloader.asset";

	public final static String CONTENT_LENGTH = "content_length";
	public final static String PRIORITY = "priority";
	public final static String ID = "_id";
	public final static String DOWNLOAD_ID = "download_id";
	public final static String ASSET_ID = "asset_id";
	public final static String URL = "url";
	public final static String FILE = "file";
	public final static String STATE = "state";
	public final static String ERROR_TYPE = "error_type";
	public final static String ERROR_SEVERITY = "error_severity";
	public final static String METADATA = "metadata";

	/**
	 * -1 means not yet stored; getContentUri throws while the id holds this value.
	 */
	private long id = -1;

	private long downloadId;

	private String assetId;
	private String url;
	private String file;

	private DownloadState state;
	private DownloadError error;

	private long contentLength;
	private long currentBytes;

	private int priority;

	private Metadata metadata;

	private Uri contentUri;

	/**
	 * Shared by all instances and built only once; a later call with another context returns the
	 * first URI.
	 */
	private static Uri CONTENT_URI;

    public static final Uri getContentUri(Context context) {
        if(CONTENT_URI == null) {
            String authority = DownloadDataContentProvider.getAuthority(context);

            CONTENT_URI = Uri.parse("content://" + authority + "/assets");
        }
        return CONTENT_URI;
    }

	public DownloadAssetData(DownloadAssetDescriptor descriptor) {
		// Delegates to the five-argument constructor, so the asset keeps the descriptor's metadata
		// instead of a fresh empty Metadata.
		this(descriptor.getAssetId(), descriptor.getUrl(), descriptor.getContentLength(), descriptor.getPriority(), descriptor.getMetadata());
	}
	
	public DownloadAssetData(String assetId, String url, long contentLength, int priority) {
		this.assetId = assetId;
		
		state = DownloadState.STOPPED;
		error = DownloadError.NONE;
		
		this.url = url;
		file = null;

		currentBytes = 0;
		this.contentLength = contentLength;
		
		this.priority = priority;
		
		// An asset built this way gets a non-null, empty Metadata.
		metadata = new Metadata();
	}

	public DownloadAssetData(String assetId, String url, long contentLength, int priority, Metadata metadata) {
		this.assetId = assetId;
		
		state = DownloadState.STOPPED;
		error = DownloadError.NONE;
		
		this.url = url;
		file = null;

		currentBytes = 0;
		this.contentLength = contentLength;
		
		this.priority = priority;

		this.metadata = metadata;
	}
	
	@Override
	public String getAssetId() {
		return assetId;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	
	@Override
	public String getFile() {
		return file;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	@Override
	public DownloadState getState() {
		return state;
	}
	
	public void setState(DownloadState state) {
		this.state = state;
	}
	
	public DownloadError getError() {
		return error;
	}
	
	public void setError(DownloadError error) {
		this.error = error;
	}
	
	public long getCurrentBytes() {
		return currentBytes;
	}
	
	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}
	
	public long getContentLength() {
		return contentLength;
	}
	
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
	
	@Override
	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public int getPriority() {
		return priority;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}
	
	public Uri getContentUri() {
		if(id == -1){
			throw new IllegalStateException("id is not set");
		}else if(contentUri == null){
			contentUri = Uri.withAppendedPath(CONTENT_URI, Long.toString(id));
		}
		
		return contentUri;
	}
	
	public void setContentUri(String strContentUri) {
		setContentUri(Uri.parse(strContentUri));
	}
	
	public void setContentUri(Uri contentUri){
		
		try{
			final String strId = contentUri.getPathSegments().get(1);
			id = Long.parseLong(strId);
			this.contentUri = contentUri;
		}catch(Exception e){
			throw new IllegalArgumentException("id could not be read from content uri : " + contentUri);
		}
		
	}
	
}
