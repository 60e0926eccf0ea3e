/*
 * Holds one favourite entry, read from JSON by Gson through the @SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same eight fields in the same order, with the date carried as a long. The episode count is
 * exposed only when callers set a flag and the count differs from INVALID_COUNT.
 */
package uk.co.quarator.android.iplayerradio.model.favourites;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.favourites.TlecType;
import uk.co.quarator.android.iplayerradio.util.SerialisationUtils;

public class Favourite implements Parcelable {

	/**
	 * A sentinel count meaning there is no valid count, so hasAvailableEpisodeCount reports false.
	 */
	public static final int INVALID_COUNT = -1;

    /**
     * This flag is not written to the parcel. A Favourite rebuilt from a Parcel has it false until
     * setShouldExposeAvailableEpisodeCount is called again.
     */
    private boolean mShouldExposeAvailableEpisodeCount;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write pairs by position with a read in Favourite(Parcel). A new field must go in at
		// the same position in both places.
		dest.writeInt(availableEpisodes);
		dest.writeString(tlecId);
		dest.writeString(tlecTitle);
		dest.writeString(tlecType);
		dest.writeLong(SerialisationUtils.dateToLong(date));
		dest.writeString(favouritedPid);
		dest.writeString(favouritesType);
		dest.writeString(imageUrl);
	}

	@SerializedName("available_episodes")
	private int availableEpisodes;
	@SerializedName("toplevel_container_id")
	private String tlecId;
	@SerializedName("toplevel_container_title")
	private String tlecTitle;
	@SerializedName("toplevel_container_type")
	private String tlecType;
	@SerializedName("favourited_datetime")
	private Date date;
	@SerializedName("favourited_pid")
	private String favouritedPid;
	@SerializedName("favourited_type")
	private String favouritesType;
	@SerializedName("image_url")
	private String imageUrl;
	
	/**
	 * Required by the Parcelable contract. Android uses it to rebuild instances through the Parcel
	 * constructor.
	 */
	public static final Creator<Favourite> CREATOR = new Creator<Favourite>() {
		
		@Override
		public Favourite createFromParcel(Parcel in) {
			return new Favourite(in);
		}

		@Override
		public Favourite[] newArray(int size) {
			return new Favourite[size];
		}
	};

	
	/**
	 * Gson uses this no-arg constructor before it sets fields from JSON.
	 */
	public Favourite() {
		super();
	}
	
	public Favourite(Parcel in) {
		availableEpisodes = in.readInt();
		tlecId = in.readString();
		tlecTitle = in.readString();
		tlecType = in.readString();
		date = SerialisationUtils.longToDate(in.readLong());
		favouritedPid = in.readString();
		favouritesType = in.readString();
		imageUrl = in.readString();
	}

	public int getAvailableEpisodes() {
		return availableEpisodes;
	}

	public void setAvailableEpisodes(int availableEpisodes) {
		this.availableEpisodes = availableEpisodes;
	}

	public String getTlecId() {
		return tlecId;
	}

	public void setTlecId(String tlecId) {
		this.tlecId = tlecId;
	}

	public String getTlecTitle() {
		return tlecTitle;
	}

	public void setTlecTitle(String tlecTitle) {
		this.tlecTitle = tlecTitle;
	}

	/**
	 * Converts the stored string with TlecType.fromString on every call, while the setter keeps
	 * the raw string.
	 */
	public TlecType getTlecType() {
		return TlecType.fromString(tlecType);
	}

	public void setTlecType(String tlecType) {
		this.tlecType = tlecType;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getFavouritedPid() {
		return favouritedPid;
	}

	public void setFavouritedPid(String favouritedPid) {
		this.favouritedPid = favouritedPid;
	}

	public String getFavouritesType() {
		return favouritesType;
	}

	public void setFavouritesType(String favouritesType) {
		this.favouritesType = favouritesType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

    /**
     * A flag of true with 3 episodes gives true, and true with -1 gives false. A false flag always
     * gives false.
     */
    public boolean hasAvailableEpisodeCount() {
        return mShouldExposeAvailableEpisodeCount && isCountValid();
    }

    public void setShouldExposeAvailableEpisodeCount(boolean shouldExposeAvailableEpisodeCount) {
        mShouldExposeAvailableEpisodeCount = shouldExposeAvailableEpisodeCount;
    }

    private boolean isCountValid() {
        return getAvailableEpisodes() != INVALID_COUNT;
    }
}
