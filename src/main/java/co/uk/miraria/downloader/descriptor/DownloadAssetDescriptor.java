/*
 * Describes one asset to fetch (an id, a source URL, an expected content length, a priority and
 * attached metadata) and can be sent through a Parcel. Integer.MIN_VALUE in priority marks it as
 * not yet assigned, which DownloadDescriptor.addAsset replaces with the next priority, and
 * Long.MAX_VALUE is the content length used when none is given.
 */
package co.uk.miraria.downloader.descriptor;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.miraria.downloader.metadata.Metadata;

public class DownloadAssetDescriptor implements Parcelable {

    private String assetId;
    private String url;
    private long contentLength;
    private int priority;
    private Metadata metadata;

    public DownloadAssetDescriptor(String assetId, String url) {
        this(assetId, url, Integer.MIN_VALUE);
    }

    public DownloadAssetDescriptor(String assetId, String url, int priority) {
        this(assetId, url, Long.MAX_VALUE, priority);
    }

    public DownloadAssetDescriptor(String assetId, String url, long contentLength) {
        this(assetId, url, contentLength, Integer.MIN_VALUE);
    }

    public DownloadAssetDescriptor(String assetId, String url, long contentLength, int priority) {
        this.assetId = assetId;
        this.url = url;
        this.contentLength = contentLength;
        this.priority = priority;
        this.metadata = new Metadata();
    }

    private DownloadAssetDescriptor(Parcel in) {
        readFromParcel(in);
    }

    public String getAssetId() {
        return assetId;
    }

    public String getUrl() {
        return url;
    }

    public long getContentLength() {
        return contentLength;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Protected so DownloadDescriptor, in the same package, can assign a priority when the asset
     * is added.
     */
    protected void setPriority(int priority) {
        this.priority = priority;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static final Creator<DownloadAssetDescriptor> CREATOR = new Creator<DownloadAssetDescriptor>() {

        @Override
        public DownloadAssetDescriptor createFromParcel(Parcel in) {
            return new DownloadAssetDescriptor(in);
        }

        @Override
        public DownloadAssetDescriptor[] newArray(int size) {
            return new DownloadAssetDescriptor[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    public void readFromParcel(Parcel src) {
        assetId = src.readString();
        url = src.readString();
        contentLength = src.readLong();
        priority = src.readInt();
        metadata = src.readParcelable(Metadata.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assetId);
        dest.writeString(url);
        dest.writeLong(contentLength);
        dest.writeInt(priority);
        dest.writeParcelable(metadata, 0);
    }
}
