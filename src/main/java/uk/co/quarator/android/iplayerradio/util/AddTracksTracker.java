/*
 * Counts down a batch of pending tracks as each record id reports success or failure, and tells a
 * listener once none are pending. Callers add tracks and set the expected count, then call
 * taskIdAdded or taskIdFailed for each record id. Whichever call empties the pending list decides
 * which callback fires. Parceling writes the count and both lists in that order, and the private
 * constructor reads them back the same way. The listener is not parceled, so it must be set again
 * after unparceling.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.programmeFragment.PendingTrack;

/**
 * Class for tracking the number of track requests and track responses in the add tracks process.
 * 
 * It's parcelable, so it can be sent inside intents.
 */
public class AddTracksTracker implements Parcelable {
	/**
	 * Count reported by onTracksAdded; it is set separately from the list, so it need not match
	 * the number of tracks added.
	 */
	private int mToAddSize = 0;
	private List<PendingTrack> mTracksToAdd;
	private List<PendingTrack> mFailedTracks;
	private AddTracksTrackerListener mListener;


	public AddTracksTracker() {
		mTracksToAdd = new ArrayList<PendingTrack>();
		mFailedTracks = new ArrayList<PendingTrack>();
	}

	private AddTracksTracker(Parcel in) {
		mToAddSize = in.readInt();
		mTracksToAdd = new ArrayList<PendingTrack>();
		in.readList(mTracksToAdd, PendingTrack.class.getClassLoader());
		mFailedTracks = new ArrayList<PendingTrack>();
		in.readList(mFailedTracks, PendingTrack.class.getClassLoader());
	}

	public List<PendingTrack> getTracksToAdd() {
		return mTracksToAdd;
	}

	/**
	 * Unknown ids are ignored. If the pending list becomes empty here, the listener gets the
	 * failure count and the failed list is cleared. For example, with tracks A, B and C where A
	 * and B succeed and C fails last, onTracksFailed(1) fires.
	 */
	public void taskIdFailed(String recordId) {
		int indexToRemove = -1;
		PendingTrack trackToMove = null;
		for(int i = 0; i < mTracksToAdd.size(); i++) {
			PendingTrack track = mTracksToAdd.get(i);
			if (recordId.equals(track.getRecordId())) {
				indexToRemove = i;
				break;
			}
		}
		if (indexToRemove != -1) {
			trackToMove = mTracksToAdd.remove(indexToRemove);
			mFailedTracks.add(trackToMove);

			if (mTracksToAdd.size() == 0) {
				if (mListener != null) {
					mListener.onTracksFailed(mFailedTracks.size());
				}
				mFailedTracks.clear();
			}
		}
	}

	public void taskIdAdded(String recordId) {
		int indexToRemove = -1;
		for(int i = 0; i < mTracksToAdd.size(); i++) {
			PendingTrack track = mTracksToAdd.get(i);
			if (recordId.equals(track.getRecordId())) {
				indexToRemove = i;
				break;
			}
		}

		if (indexToRemove != -1) {
			mTracksToAdd.remove(indexToRemove);
			// When the last pending track succeeds, onTracksAdded reports mToAddSize even if
			// earlier tracks failed, and the failed list is kept.
			if (mTracksToAdd.size() == 0 && mListener != null) {
				mListener.onTracksAdded(mToAddSize);
			}
		}
	}

	public void addTrack(PendingTrack task) {
		mTracksToAdd.add(task);
	}

	public void setNumberOfTracksToAdd(int size) {
		mToAddSize = size;
	}

	/**
	 * Starts a new batch, so failures from an earlier batch are not counted again.
	 */
	public void reset() {
		mTracksToAdd.clear();
		mFailedTracks.clear();
		mToAddSize = 0;
	}

	public void setListener(AddTracksTrackerListener listener) {
		mListener = listener;
	}

	//Parcelable methods
	public static final Parcelable.Creator<AddTracksTracker> CREATOR
	= new Parcelable.Creator<AddTracksTracker>() {
		public AddTracksTracker createFromParcel(Parcel in) {
			return new AddTracksTracker(in);
		}

		public AddTracksTracker[] newArray(int size) {
			return new AddTracksTracker[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mToAddSize);
		out.writeList(mTracksToAdd);
		out.writeList(mFailedTracks);
	}

	public interface AddTracksTrackerListener {
		public void onTracksAdded(int numberOfTracks);
		public void onTracksFailed(int numberOfFailedTracks);
	}
}
