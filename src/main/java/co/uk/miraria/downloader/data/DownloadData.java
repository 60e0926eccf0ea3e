/*
 * Mutable record of one download: a media id, its queue placement, state, completion time,
 * metadata and a list of DownloadAssetData kept sorted by priority. Total bytes, progress and
 * error for the whole download are not stored; each call computes them by walking the assets. The
 * descriptor constructor builds one asset per asset descriptor and adds it through addAsset. As in
 * DownloadAssetData, the instance getContentUri appends the id to the static base built by
 * getContentUri(Context), which has to run first.
 */
package co.uk.miraria.downloader.data;

import android.content.Context;
import android.net.Uri;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.data.provider.DownloadDataContentProvider;
import co.uk.miraria.downloader.descriptor.DownloadAssetDescriptor;
import co.uk.miraria.downloader.descriptor.DownloadDescriptor;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.state.DownloadState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadData implements Download {
	
	public final static String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.co.uk.bbc.download";
	
	public final static String ID = "_id";
	public final static String QUEUE_ID = "queue_id";
	public final static String MEDIA_ID = "media_id";
	public final static String POSITION = "position";
	public final static String STATE = "state";
	public final static String TIME_COMPLETED = "time_completed";
	public final static String METADATA = "metadata";

	/**
	 * Shared by all instances and set once from the provider authority; later contexts do not
	 * change it.
	 */
	private static Uri CONTENT_URI;

	public static final Uri getContentUri(Context context) {
        if(CONTENT_URI == null) {
            String authority = DownloadDataContentProvider.getAuthority(context);

            CONTENT_URI = Uri.parse("content://" + authority + "/downloads");
        }
        return CONTENT_URI;
    }
	
	/**
	 * Ascending priority: lower values come first, so PRIORITY_AUTO, the smallest int, sorts ahead
	 * of every other value.
	 */
	private final static Comparator<DownloadAssetData> PRIORITY_COMPARATOR = new Comparator<DownloadAssetData>() {

		@Override
		public int compare(DownloadAssetData lhs, DownloadAssetData rhs) {
			// Compares explicitly instead of subtracting, since a difference such as 1 minus
			// Integer.MIN_VALUE would overflow.
			return lhs.getPriority() < rhs.getPriority() ? -1 : (lhs.getPriority() > rhs.getPriority() ? 1 : 0);
		}
		
	};

	private long id;
	private String queueId;
	private final String mediaId;
	private int position;
	
	private ArrayList<DownloadAssetData> assets;
	private Metadata metadata;
	
	private DownloadState state;
	
	private long timeCompleted;

	private Uri contentUri;
	
	public DownloadData(DownloadDescriptor descriptor) {
		
		this(descriptor.getMediaId());

		for(int i = 0; i < descriptor.getAssetCount(); i++){
			DownloadAssetDescriptor assetDescriptor = descriptor.getAsset(i);
			DownloadAssetData assetData = new DownloadAssetData(assetDescriptor);
			addAsset(assetData);
		}

		// Replaces the empty Metadata set by the delegated constructor.
		metadata = descriptor.getMetadata();
	}
	
	public DownloadData(String mediaId) {
		this.id = -1;
		this.mediaId = mediaId;
		
		state = DownloadState.STOPPED;
		
		this.queueId = null;
		// Stays Integer.MAX_VALUE until setPosition assigns a position.
		this.position = Integer.MAX_VALUE;

		timeCompleted = 0;

		assets = new ArrayList<DownloadAssetData>();
		metadata = new Metadata();
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}

	@Override
	public DownloadState getState() {
		return state;
	}
	
	public void setState(DownloadState state) {
		this.state = state;
	}

	@Override
	public DownloadError getError() {
		// Returns the first non-NONE error in list order, so with several failing assets the one
		// sorted earliest by priority is reported.
		for(DownloadAssetData downloadAssetData : assets){
			DownloadError error = downloadAssetData.getError();
			
			if(error != DownloadError.NONE){
				return error;
			}
		}
		
		return DownloadError.NONE;
	}

	@Override
	public long getCurrentBytes() {
		long currentBytes = 0;
		
		for(int i = 0; i < assets.size(); i++){
			DownloadAssetData assetData = assets.get(i);
			
			currentBytes += assetData.getCurrentBytes(); 
		}
		
		return currentBytes;
	}

	@Override
	public long getTotalBytes() {
		long totalBytes = 0;
		
		for(int i = 0; i < assets.size(); i++){
			DownloadAssetData assetData = assets.get(i);
			long contentLength = assetData.getContentLength();
			// Sentinel lengths are left out of the sum: assets of 100 bytes, CONTENT_LENGTH_AUTO
			// and 50 bytes give 150.
			if(contentLength != DownloadAsset.CONTENT_LENGTH_UNKNOWN && contentLength != DownloadAsset.CONTENT_LENGTH_AUTO) {
				totalBytes += assetData.getContentLength(); 
			}
		}
		
		// With no known lengths the sum is 0, and CONTENT_LENGTH_UNKNOWN is returned instead; it
		// has the same value as TOTAL_BYTES_UNKNOWN.
		if(totalBytes <= 0){
			totalBytes = DownloadAsset.CONTENT_LENGTH_UNKNOWN;
		}
				
		return totalBytes;
	}
	
	@Override
	public long getTimeCompleted(){
		return timeCompleted;
	}
	
	public void setTimeCompleted(long timeCompleted){
		this.timeCompleted = timeCompleted;
	}
	
	@Override
	public String getMediaId() {
		return mediaId;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public String getQueueId() {
		return queueId;
	}

	public void setQueueId(String queueId) {
		this.queueId = queueId;
	}

	public void addAsset(DownloadAssetData asset) {
		// contains relies on equals, which DownloadAssetData does not override, so only the same
		// object counts as a duplicate. Sorting after each add keeps priority order.
		// Collections.sort is stable, so assets with equal priorities keep their insertion order.
		if(!assets.contains(asset)) {
			assets.add(asset);
			Collections.sort(assets, PRIORITY_COMPARATOR); 
		}
	}
	
	public void removeAsset(DownloadAssetData asset) {
		if(assets.contains(asset)) {
			assets.remove(asset);
		}
	}

	@Override
	public int getAssetCount() {
		return assets.size();
	}
	
	@Override
	public DownloadAssetData getAsset(int index) {
		// The index follows priority order, not the order in which assets were added. An
		// out-of-range index throws IndexOutOfBoundsException.
		return assets.get(index);
	}

	@Override
	public DownloadAssetData getAssetById(String assetId) {
		
		for(int i = 0; i < assets.size(); i++){
			DownloadAssetData asset = getAsset(i);
			
			String curAssetId = asset.getAssetId();
			// Linear search in priority order; returns the first asset whose id equals assetId, or
			// null when none does.
			if(curAssetId != null && assetId.equals(curAssetId)){
				return asset;
			}
		}
		
		return null;
	}

	@Override
	public boolean isCompleted() {
		// When no length is known, getTotalBytes returns CONTENT_LENGTH_UNKNOWN, so the byte sum
		// is compared with Long.MIN_VALUE.
		return getCurrentBytes() == getTotalBytes();
	}
	
	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}
	
	@Override
	public Metadata getMetadata() {
		return metadata;
	}
	
	public Uri getContentUri() {
		// Throws until an id is set. The built URI is cached, so a later setId does not change it.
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
