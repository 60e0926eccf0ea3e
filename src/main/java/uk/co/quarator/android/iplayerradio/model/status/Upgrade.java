/*
 * Holds an upgrade button's title and store URL, filled by Gson and carried through a Parcel in a
 * fixed order.
 */
package uk.co.quarator.android.iplayerradio.model.status;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The upgrade offer of a status message: the button title and the store URL it opens.
 */
public class Upgrade implements Parcelable {

    private String title;
    private String storeUrl;

    public Upgrade() {
    }

    /**
     * Reads title then store URL, the order writeToParcel writes them.
     */
    protected Upgrade(Parcel in) {
        title = in.readString();
        storeUrl = in.readString();
    }

    /**
     * Either value is null when the JSON leaves it out.
     */
    public String getTitle() {
        return title;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(storeUrl);
    }

    public static final Creator<Upgrade> CREATOR = new Creator<Upgrade>() {
        @Override
        public Upgrade createFromParcel(Parcel in) {
            return new Upgrade(in);
        }

        @Override
        public Upgrade[] newArray(int size) {
            return new Upgrade[size];
        }
    };
}
