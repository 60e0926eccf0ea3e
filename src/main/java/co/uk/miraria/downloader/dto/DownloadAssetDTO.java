/*
 * Holds a snapshot of one download asset so it can be passed between components as a Parcelable.
 * The public constructor copies id, state, URL, file and metadata from a DownloadAssetData, and
 * the Parcel constructor rebuilds the same fields through readFromParcel, which must read them in
 * exactly the order writeToParcel writes them. Only the state can change after construction, and
 * its accessors are synchronized so one thread can update it while another reads it.
 */
package co.uk.miraria.downloader.dto;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.state.DownloadState;

public class DownloadAssetDTO implements DownloadAsset, Parcelable {
	
	public static final Creator<DownloadAssetDTO> CREATOR = new Creator<DownloadAssetDTO>() {
		
		@Override
		public DownloadAssetDTO createFromParcel(Parcel in) {
			return new DownloadAssetDTO(in);
		}
		
		@Override
		public DownloadAssetDTO[] newArray(int size) {
			return new DownloadAssetDTO[size];
		}
		
	};
	
	private String assetId;
	
	private DownloadState state;
	
	private String url;
	
	private String file;
	
	private Metadata metadata;
	
	public DownloadAssetDTO(DownloadAssetData downloadAsset) {
		this.assetId = downloadAsset.getAssetId();
		this.state = downloadAsset.getState();
		this.url = downloadAsset.getUrl();
		this.file = downloadAsset.getFile();
		this.metadata = downloadAsset.getMetadata();
	}
	
	/**
	 * Used only by CREATOR when unparcelling.
	 */
	private DownloadAssetDTO(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public String getAssetId() {
		return assetId;
	}
	
	@Override
	public synchronized DownloadState getState() {
		return state;
	}
	
	public synchronized void setState(DownloadState state) {
		this.state = state;
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	
	@Override
	public String getFile() {
		return file;
	}
	
	@Override
	public Metadata getMetadata() {
		return metadata;
	}
	
	public void readFromParcel(Parcel src) {
		assetId = src.readString();
		// State travels as its enum name, e.g. COMPLETED, and valueOf turns it back into the
		// constant; an unknown or null name throws, so state must be non-null when the object is
		// written.
		state = DownloadState.valueOf(src.readString());
		url = src.readString();
		file = src.readString();
		metadata = src.readParcelable(Metadata.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(assetId);
		dest.writeString(state.name());
		dest.writeString(url);
		dest.writeString(file);
		// Metadata is nested as a Parcelable, and readFromParcel loads it with Metadata's class
		// loader.
		dest.writeParcelable(metadata, 0);
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(DownloadAssetDTO.class.getName());
		
		buf.append(" [ ");
		buf.append("assetId = ").append(assetId);
		buf.append(", state = ").append(state);
		buf.append(", file = ").append(file);
		buf.append(", url = ").append(url);
		
		buf.append(", metadata = ").append(metadata);
		buf.append(" ]");
		
		return buf.toString();
	}
	
}
