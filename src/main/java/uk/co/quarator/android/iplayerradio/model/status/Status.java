/*
 * Reads the app status that Gson fills from the status feed, answers whether the app may run, and
 * can be written to and read from a Parcel along with its nested upgrade offer.
 */
package uk.co.quarator.android.iplayerradio.model.status;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app status of the status feed: "on" lets the app run; any other value carries the title
 * and message to show, and optionally an upgrade offer.
 */
public class Status implements Parcelable {

    private static final String APP_STATUS_ON = "on";

    private String appStatus;
    private String title;
    private String message;
    private Upgrade upgrade;

    public Status() {
    }

    /**
     * Must read in the same order writeToParcel writes, with the upgrade last.
     */
    protected Status(Parcel in) {
        appStatus = in.readString();
        title = in.readString();
        message = in.readString();
        // Upgrade's class loader is passed so that the nested Parcelable's class can be found; a
        // missing offer comes back as null.
        upgrade = in.readParcelable(Upgrade.class.getClassLoader());
    }

    public boolean isOn() {
        // Comparing from the constant means a missing status gives false, so the app counts as not
        // on.
        return APP_STATUS_ON.equals(appStatus);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appStatus);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeParcelable(upgrade, flags);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
