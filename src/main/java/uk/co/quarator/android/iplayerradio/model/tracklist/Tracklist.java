/*
 * Parcelable model of a programme's tracklist: a list of segment events, where each event wraps a
 * Segment carrying the artist, title, ids and an optional primary contributor. Gson fills the
 * fields from JSON through the SerializedName keys, and Parcel round-trips rebuild the same tree
 * by nesting writeParcelable calls from Tracklist down to PrimaryContributor. SegmentEvent also
 * converts a TrackList of TrackListItem objects into this shape, so both sources can be used
 * through the same accessors. Each Parcel constructor must read fields in exactly the order its
 * writeToParcel wrote them.
 */
package uk.co.quarator.android.iplayerradio.model.tracklist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.TrackListItem;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackList;

public class Tracklist implements Parcelable {
	@SerializedName("segment_events")
	private List<SegmentEvent> mEntries;

	public List<SegmentEvent> getTracks() {
		return mEntries;
	}

	public Tracklist() {
	}

	/**
	 * Writes the entries as a generic list, so each SegmentEvent is written through its own
	 * Parcelable support and read back by the private constructor below.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeList(mEntries);
	}

	public static final Parcelable.Creator<Tracklist> CREATOR = new Parcelable.Creator<Tracklist>() {
		public Tracklist createFromParcel(Parcel in) {
			return new Tracklist(in);
		}

		public Tracklist[] newArray(int size) {
			return new Tracklist[size];
		}
	};
	
	/**
	 * Starts from a fresh ArrayList because readList appends into the given list. SegmentEvent's
	 * class loader is needed to find the element type when unparcelling.
	 */
	private Tracklist(Parcel in) {
		mEntries = new ArrayList<SegmentEvent>();
		in.readList(mEntries, SegmentEvent.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * One tracklist entry: a segment plus the event's own pid. The convenience getters pass
	 * through to the segment, so they require a non-null segment.
	 */
	public static class SegmentEvent implements Parcelable {
		@SerializedName("segment")
		private Segment mSegment;
		
		@SerializedName("pid")
		private String mId;

		public Segment getSegment() {
			return mSegment;
		}

		public void setSegment(Segment segment) {
			this.mSegment = segment;
		}
		
		public String getId() {
			return mId;
		}
		
		public void setId(String id) {
			mId = id;
		}
		
		public String getArtistName() {
			return mSegment.getArtist();
		}
		
		public List<String> getArtistList() {
			return mSegment.getArtistList();
		}
		
		public String getTrackName() {
			return mSegment.getTrackTitle();
		}

		/**
		 * Returns null when there is no primary contributor, which is always the case for events
		 * built by convertTrackListToSegmentEventList.
		 */
		public String getArtistId() {
			return (mSegment.getPrimaryContributor() != null) ? mSegment.getPrimaryContributor().getMusicBrainzId() : null;
		}

		public SegmentEvent() {
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeParcelable(mSegment, 0);
			out.writeString(mId);
		}

		public static final Parcelable.Creator<SegmentEvent> CREATOR = new Parcelable.Creator<SegmentEvent>() {
			public SegmentEvent createFromParcel(Parcel in) {
				return new SegmentEvent(in);
			}

			public SegmentEvent[] newArray(int size) {
				return new SegmentEvent[size];
			}
		};
		
		/**
		 * Reads the segment and then the id, matching the write order above.
		 */
		private SegmentEvent(Parcel in) {
			mSegment = in.readParcelable(Segment.class.getClassLoader());
			mId = in.readString();
		}

		public int describeContents() {
			return 0;
		}
		
		/**
		 * Builds one SegmentEvent per TrackListItem, in iteration order. The item pid is used both
		 * as the event id and the segment id. The record id, artist list and title are copied. The
		 * single artist string is never set, so getArtistName returns null for these events. An
		 * empty track list gives an empty list.
		 */
		public static ArrayList<SegmentEvent> convertTrackListToSegmentEventList(TrackList trackList) {
			ArrayList<SegmentEvent> segments = new ArrayList<SegmentEvent>();
			for (TrackListItem item : trackList) {
				SegmentEvent segment = new SegmentEvent();
				Tracklist.Segment subSegment = new Tracklist.Segment();
				subSegment.setArtistList(item.getArtistList());
				subSegment.setRecordId(item.getRecordId());
				subSegment.setId(item.getPid());
				subSegment.setPrimaryContributor(null);
				subSegment.setTrackTitle(item.getTitle());
				
				segment.setSegment(subSegment);
				segment.setId(item.getPid());
				segments.add(segment);
			}
			return segments;
		}
		
	}

	/**
	 * Track data for one event. The artist list starts empty rather than null, so writeToParcel
	 * can call toArray on a Segment built with the default constructor.
	 */
	public static class Segment implements Parcelable {
		
		@SerializedName("artistList")
		private List<String> mArtistList = new ArrayList<String>();
		
		@SerializedName("artist")
		private String mArtist;
		
		@SerializedName("track_title")
		private String mTrackTitle;
		
		@SerializedName("pid")
		private String mId;
		
		@SerializedName("record_id")
		private String mRecordId;
		
		@SerializedName("primary_contributor")
		private PrimaryContributor mPrimaryContributor;
		
		public Segment() {
		}

		public String getArtist() {
			return mArtist;
		}

		public void setArtist(String artist) {
			this.mArtist = artist;
		}
		
		public void setArtistList(List<String> artistList) {
			mArtistList = artistList;
		}
		
		public List<String> getArtistList() {
			return mArtistList;
		}

		public String getTrackTitle() {
			return mTrackTitle;
		}
		
		public void setTrackTitle(String trackTitle) {
			mTrackTitle = trackTitle;
		}
		
		public String getId() {
			return mId;
		}
		
		public void setId(String id) {
			mId = id;
		}
		
		public void setRecordId(String recordId) {
			mRecordId = recordId;
		}
		
		public String getRecordId() {
			return mRecordId;
		}
		
		public PrimaryContributor getPrimaryContributor() {
			return mPrimaryContributor;
		}
		
		public void setPrimaryContributor(PrimaryContributor primaryContributor) {
			mPrimaryContributor = primaryContributor;
		}

		/**
		 * Field order here (artist, title, id, record id, artist array, contributor) is the
		 * contract the Parcel constructor reads back.
		 */
		@Override
		public void writeToParcel(android.os.Parcel out, int flags) {
			out.writeString(mArtist);
			out.writeString(mTrackTitle);
			out.writeString(mId);
			out.writeString(mRecordId);
			out.writeStringArray(mArtistList.toArray(new String[mArtistList.size()]));
			out.writeParcelable((Parcelable)mPrimaryContributor, 0);
		}
		
		public static final Parcelable.Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {
			public Segment createFromParcel(Parcel in) {
				return new Segment(in);
			}

			public Segment[] newArray(int size) {
				return new Segment[size];
			}
		};
		
		private Segment(Parcel in) {
			mArtist = in.readString();
			mTrackTitle = in.readString();
			mId = in.readString();
			mRecordId = in.readString();
			// Arrays.asList gives a fixed-size list, so after unparcelling the artist list cannot
			// be added to or removed from.
			mArtistList = Arrays.asList(in.createStringArray());
			mPrimaryContributor = in.readParcelable(PrimaryContributor.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}
	}
	
	/**
	 * Holds only the contributor's MusicBrainz id, parcelled as a single string.
	 */
	public static class PrimaryContributor implements Parcelable {
		
		@SerializedName("musicbrainz_gid")
		private String mMusicbrainzId;
		
		public String getMusicBrainzId() {
			return mMusicbrainzId;
		}
		
		public void setMusicBrainzId(String musicBrainzId) {
			mMusicbrainzId = musicBrainzId;
		}
		
		public PrimaryContributor() {
		}

		@Override
		public void writeToParcel(android.os.Parcel out, int flags) {
			out.writeString(mMusicbrainzId);
		}
		
		public static final Parcelable.Creator<PrimaryContributor> CREATOR = new Parcelable.Creator<PrimaryContributor>() {
			public PrimaryContributor createFromParcel(Parcel in) {
				return new PrimaryContributor(in);
			}

			public PrimaryContributor[] newArray(int size) {
				return new PrimaryContributor[size];
			}
		};
		
		private PrimaryContributor(Parcel in) {
			mMusicbrainzId = in.readString();
		}

		public int describeContents() {
			return 0;
		}
	}

}
