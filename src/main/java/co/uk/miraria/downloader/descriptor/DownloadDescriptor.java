/*
 * Groups the asset descriptors for one media id with its metadata and carries them through a
 * Parcel. addAsset keeps the list sorted by ascending priority, giving an asset without one the
 * priority after the current last. readFromParcel rebuilds the list through addAsset, so the same
 * ordering holds after unparcelling.
 */
package co.uk.miraria.downloader.descriptor;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.miraria.downloader.metadata.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadDescriptor implements Parcelable {

    private String mediaId;
    private ArrayList<DownloadAssetDescriptor> assets;
    private Metadata metadata;

    public DownloadDescriptor(String mediaId) {
        this.mediaId = mediaId;
        metadata = new Metadata();
        assets = new ArrayList<>();
    }

    private DownloadDescriptor(Parcel in) {
        readFromParcel(in);
    }

    public String getMediaId() {
        return mediaId;
    }

    /**
     * DownloadAssetDescriptor defines no equals, so contains compares by identity and only adding
     * the same instance twice is ignored. An unset priority becomes the last asset's priority plus
     * one, or 0 for an empty list: with priorities 0 and 5 present the new asset gets 6. A last
     * priority of Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    public void addAsset(DownloadAssetDescriptor assetDescriptor) {
        if (!assets.contains(assetDescriptor)) {
            if (assetDescriptor.getPriority() == Integer.MIN_VALUE) {
                int priority;
                if (assets.size() > 0) {
                    DownloadAssetDescriptor lastDownloadAssetDescriptor = assets.get(assets.size() - 1);
                    priority = lastDownloadAssetDescriptor.getPriority() + 1;
                } else {
                    priority = 0;
                }
                assetDescriptor.setPriority(priority);
            }
            assets.add(assetDescriptor);
            // Collections.sort is stable, so assets with equal priorities keep their insertion
            // order.
            Collections.sort(assets, PRIORITY_COMPARATOR);
        }
    }

    private static final Comparator<DownloadAssetDescriptor> PRIORITY_COMPARATOR = new Comparator<DownloadAssetDescriptor>() {

        @Override
        public int compare(DownloadAssetDescriptor lhs, DownloadAssetDescriptor rhs) {
            // Compares rather than subtracts, so extreme priorities such as Integer.MIN_VALUE
            // cannot overflow the result.
            return lhs.getPriority() < rhs.getPriority() ? -1 : lhs.getPriority() > rhs.getPriority() ? 1 : 0;
        }
    };

    /**
     * Removes by identity, matching addAsset's duplicate check; an asset not in the list is
     * ignored.
     */
    public void removeAsset(DownloadAssetDescriptor assetDescriptor) {
        if (assets.contains(assetDescriptor)) {
            assets.remove(assetDescriptor);
        }
    }

    public int getAssetCount() {
        return assets.size();
    }

    public DownloadAssetDescriptor getAsset(int index) {
        return assets.get(index);
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static final Creator<DownloadDescriptor> CREATOR = new Creator<DownloadDescriptor>() {

        @Override
        public DownloadDescriptor createFromParcel(Parcel in) {
            return new DownloadDescriptor(in);
        }

        @Override
        public DownloadDescriptor[] newArray(int size) {
            return new DownloadDescriptor[size];
        }
    };

    public void readFromParcel(Parcel src) {
        mediaId = src.readString();
        // A fresh list is needed because the Parcel constructor skips the public constructor, and
        // addAsset calls contains on it; unparcelled assets already carry priorities, so addAsset
        // only re-sorts them.
        assets = new ArrayList<>();
        int assetCount = src.readInt();
        for (int index = 0; index < assetCount; index++) {
            DownloadAssetDescriptor assetDescriptor = (DownloadAssetDescriptor) src.readParcelable(DownloadAssetDescriptor.class.getClassLoader());
            addAsset(assetDescriptor);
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
        // The count goes first so readFromParcel knows how many assets to read before the
        // metadata.
        dest.writeInt(assets.size());
        for (int index = 0; index < assets.size(); index++) {
            DownloadAssetDescriptor assetDescriptor = assets.get(index);
            dest.writeParcelable(assetDescriptor, 0);
        }
        dest.writeParcelable(metadata, 0);
    }
}
