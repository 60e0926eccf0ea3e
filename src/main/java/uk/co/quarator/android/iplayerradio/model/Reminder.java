/*
 * An immutable value for one reminder, whose identity is its date, pid and station; the titles
 * only ride along for display. It can be written to and read from a Parcel.
 */
package uk.co.quarator.android.iplayerradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A reminder for a broadcast: its start date, the episode pid, the station, and the titles shown
 * in the notification. Equal reminders give the same hash code, which RemindersDataSource uses
 * as the request code of the reminder's alarm, so that cancelling finds it.
 */
public class Reminder implements Parcelable {

    /**
     * Kept as epoch milliseconds, so the object holds no mutable Date.
     */
    private final long mDate;
    private final String mPid;
    private final String mStationId;
    private final String mTitle;
    private final String mSubtitle;

    public Reminder(long date, String pid, String stationId, String title, String subtitle) {
        mDate = date;
        mPid = pid;
        mStationId = stationId;
        mTitle = title;
        mSubtitle = subtitle;
    }

    protected Reminder(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: date, pid, station, title,
        // subtitle.
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public Date getDate() {
        // Returns a new Date each time, so callers can't change the stored value.
        return new Date(mDate);
    }

    public String getPid() {
        return mPid;
    }

    public String getStationId() {
        return mStationId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Reminder)) {
            return false;
        }
        Reminder other = (Reminder) o;
        // The titles are left out, so two reminders for the same broadcast with different titles
        // are equal and share a hash code.
        return mDate == other.mDate && equal(mPid, other.mPid) && equal(mStationId, other.mStationId);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit date into 32 bits; a date of 4294967297 (2^32 + 1) gives 1 ^ 1 = 0.
        int result = (int) (mDate ^ (mDate >>> 32));
        result = 31 * result + (mPid != null ? mPid.hashCode() : 0);
        result = 31 * result + (mStationId != null ? mStationId.hashCode() : 0);
        return result;
    }

    /**
     * Treats two nulls as equal and a null against a non-null as unequal.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mDate);
        dest.writeString(mPid);
        dest.writeString(mStationId);
        dest.writeString(mTitle);
        dest.writeString(mSubtitle);
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };
}
