/*
 * Parcelable value holder for a track waiting to be added: a record id, a segment event pid and
 * the on-screen rectangle of the view it came from, rebuilt on the other side through CREATOR.
 */
package uk.co.quarator.android.iplayerradio.programmeFragment;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class PendingTrack implements Parcelable {
    private String mRecordId;
    private String mSegmentEventPid;
    private Rect mSourceViewRect;

    public PendingTrack(String recordId, String segmentEventPid, Rect sourceRect) {
        mRecordId = recordId;
        mSegmentEventPid = segmentEventPid;
        mSourceViewRect = sourceRect;
    }

    public String getRecordId() {
        return mRecordId;
    }

    public String getSegmentEventPid() {
        return mSegmentEventPid;
    }

    public Rect getSourceViewRect() {
        return mSourceViewRect;
    }

    @Override
    public int describeContents() {
        // Zero declares that no special objects such as file descriptors are flattened into the
        // parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mRecordId);
        out.writeString(mSegmentEventPid);
        // Written as string, string, parcelable; the private Parcel constructor must read back in
        // this same order.
        out.writeParcelable(mSourceViewRect, 0);
    }

    public static final Parcelable.Creator<PendingTrack> CREATOR
            = new Parcelable.Creator<PendingTrack>() {
        @Override
        public PendingTrack createFromParcel(Parcel in) {
            return new PendingTrack(in);
        }

        @Override
        public PendingTrack[] newArray(int size) {
            return new PendingTrack[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping either side would
     * exchange the two ids or misread the rect, and Rect's class loader is passed so the
     * parcelable can be recreated.
     */
    private PendingTrack(Parcel in) {
        mRecordId = in.readString();
        mSegmentEventPid = in.readString();
        mSourceViewRect = in.readParcelable(Rect.class.getClassLoader());
    }
}
