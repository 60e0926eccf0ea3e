/*
 * Captures the state of a download and all its assets as a Parcelable snapshot that can be handed
 * to other components. The public constructor copies fields from a DownloadData, wraps every asset
 * in a DownloadAssetDTO and takes the transfer rate as a separate argument, while the private
 * constructor restores a copy from a Parcel. writeToParcel and readFromParcel must stay in step
 * field by field, because Parcel reads are positional. State, rate, error and completion time have
 * synchronized setters, so one thread can update a live snapshot while others read it.
 */
package co.uk.miraria.downloader.dto;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.state.DownloadState;

import java.util.Arrays;
import java.util.List;

public class DownloadDTO implements Download, Parcelable {

	public static final Creator<DownloadDTO> CREATOR = new Creator<DownloadDTO>() {

		@Override
		public DownloadDTO createFromParcel(Parcel in) {
			return new DownloadDTO(in);
		}

		@Override
		public DownloadDTO[] newArray(int size) {
			return new DownloadDTO[size];
		}

	};

	private String mediaId;

	private DownloadState state;
	private long currentBytes;
	private long totalBytes;
	private long bytesPerSecond;
	private DownloadError error;
	private long timeCompleted;

	private DownloadAssetDTO[] assets;

	private Metadata metadata;

	/**
	 * bytesPerSecond comes from the caller, not from the download data.
	 */
	public DownloadDTO(DownloadData download, long bytesPerSecond) {
		this.mediaId = download.getMediaId();
		this.state = download.getState();
		this.currentBytes = download.getCurrentBytes();
		this.totalBytes = download.getTotalBytes();
		this.bytesPerSecond = bytesPerSecond;
		this.error = download.getError();
		this.timeCompleted = download.getTimeCompleted();

		// The array is sized from getAssetCount() and filled index by index, so getAsset(i) on
		// this object matches getAsset(i) on the source.
		assets = new DownloadAssetDTO[download.getAssetCount()];
		for (int i = 0; i < download.getAssetCount(); i++) {
			DownloadAssetData downloadAsset = download.getAsset(i);
			assets[i] = new DownloadAssetDTO(downloadAsset);
		}

		this.metadata = download.getMetadata();
	}

	private DownloadDTO(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public synchronized DownloadState getState() {
		return state;
	}

	public synchronized void setState(DownloadState state) {
		this.state = state;
	}

	@Override
	public long getCurrentBytes() {
		return currentBytes;
	}

	public synchronized void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public synchronized long getBytesPerSecond() {
		return bytesPerSecond;
	}

	public synchronized void setBytesPerSecond(long bytesPerSecond) {
		this.bytesPerSecond = bytesPerSecond;
	}

	@Override
	public synchronized long getTimeCompleted() {
		return timeCompleted;
	}

	public synchronized void setTimeCompleted(long timeCompleted) {
		this.timeCompleted = timeCompleted;
	}

	@Override
	public synchronized DownloadError getError() {
		return error;
	}

	public synchronized void setError(DownloadError error) {
		this.error = error;
	}

	@Override
	public String getMediaId() {
		return mediaId;
	}

	@Override
	public long getTotalBytes() {
		return totalBytes;
	}

	@Override
	public int getAssetCount() {
		return assets.length;
	}

	@Override
	public DownloadAsset getAsset(int index) {
		return assets[index];
	}
	
	/**
	 * Linear search that returns the first asset whose id equals assetId, or null when none
	 * matches; assets with a null id are skipped.
	 */
	@Override
	public DownloadAsset getAssetById(String assetId) {
		for (int i = 0; i < assets.length; i++) {
			DownloadAsset asset = assets[i];
			String downloadAssetId = asset.getAssetId();
			
			if (downloadAssetId == null) {
				continue;
			}
			
			if (assetId.equals(downloadAssetId)) {
				return asset;
			}
		}
		
		return null;
	}

	@Override
	public boolean isCompleted() {
		// Goes through getState() so the check reads state under the same lock that setState()
		// uses.
		return getState() == DownloadState.COMPLETED;
	}

	@Override
	public Metadata getMetadata() {
		return metadata;
	}

	public void readFromParcel(Parcel src) {
		mediaId = src.readString();
		state = DownloadState.valueOf(src.readString());
		// bytesPerSecond is not part of the parcel, so a copy rebuilt here reports 0 until
		// setBytesPerSecond is called.
		currentBytes = src.readLong();
		totalBytes = src.readLong();
		error = src.readParcelable(DownloadError.class.getClassLoader());
		timeCompleted = src.readLong();

		// The count comes before the assets: a download with two assets writes 2 and then two
		// nested parcelables, and this loop reads back exactly that many.
		int assetCount = src.readInt();
		assets = new DownloadAssetDTO[assetCount];
		for (int i = 0; i < assetCount; i++) {
			assets[i] = src.readParcelable(DownloadAssetDTO.class
					.getClassLoader());
		}

		metadata = src.readParcelable(Metadata.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mediaId);
		dest.writeString(state.name());
		dest.writeLong(currentBytes);
		dest.writeLong(totalBytes);
		// error may be null; writeParcelable records a null marker and readParcelable then returns
		// null.
		dest.writeParcelable(error, 0);
		dest.writeLong(timeCompleted);

		dest.writeInt(assets.length);
		for (int i = 0; i < assets.length; i++) {
			dest.writeParcelable(assets[i], 0);
		}

		dest.writeParcelable(metadata, 0);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(DownloadDTO.class.getName());

		buf.append(" [ ");
		buf.append("mediaId = ").append(mediaId);
		buf.append(", state = ").append(state);
		buf.append(", currentBytes = ").append(currentBytes);
		buf.append(", totalBytes = ").append(totalBytes);
		// The error is shown as type/severity, e.g. SOURCE_CONNECTION/RECOVERABLE, or as null.
		buf.append(", error = ");
		if (error != null) {
			buf.append(error.getType()).append("/")
					.append(error.getSeverity());
		} else {
			buf.append("null");
		}
		buf.append(", timeCompleted = ").append(timeCompleted);

		buf.append(", metadata = ").append(metadata);

		buf.append(", assets = ");
		if (assets == null) {
			buf.append("null");
		} else {
			// Wrapping the array in a List makes it print each DownloadAssetDTO.toString() instead
			// of the array's identity string.
			List<DownloadAssetDTO> dtos = Arrays.asList(assets);
			buf.append(dtos);
		}
		buf.append(" ]");

		return buf.toString();
	}

}
