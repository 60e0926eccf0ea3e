/*
 * Describes one radio station, with JSON names mapped by Gson's SerializedName where they differ
 * from the field names, and flattened to and from an Android Parcel. getOutletId gives the default
 * outlet when one is set and the station id otherwise. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them: categories, id, title, station type, default
 * outlet, Twitter account.
 */
package uk.co.quarator.android.iplayerradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents a radio station
 */
public class Station implements Parcelable {

	/**
	 * Represents the type of the station   
	 */
    @SerializedName("sub_type")
    private StationType stationType;

    /**
     * The title of the station
     */
    @SerializedName("title")
    private String rawTitle;
    
    /**
     * The id of the station
     */
    private String id;

    @SerializedName("default_outlet")
    private String defaultOutlet = null;

    /**
     * Categories for the station
     */
    private List<String> categories;

    /**
     * The station Twitter account name
     */
    @SerializedName("twitter_account")
    private String twitterAccount;
    
    public Station() { }

	/**
	 * Must stay in step with writeToParcel; changing the order on one side reads values into the
	 * wrong fields. The station type comes back through Java serialisation, not as a string.
	 */
	public Station(Parcel in) {
		categories = in.createStringArrayList();
		id = in.readString();
		rawTitle = in.readString();
        stationType = (StationType) in.readSerializable();
		defaultOutlet = in.readString();
		twitterAccount = in.readString();
	}

	/**
	 * Getters
	 */
	
	public StationType getStationType() {
		return stationType;
	}
	
	public String getTitle() {
		return rawTitle;		
	}
	
	public String getId() {
		return id;
	}

	/**
	 * @return the default outlet id if set, otherwise the station id
	 */
	public String getOutletId() {
        // Only null triggers the fallback, so an empty default outlet is returned as is; with
        // defaultOutlet null and id "x" the result is "x".
        if (defaultOutlet != null) {
            return defaultOutlet;
        } else {
            return getId();
        }
	}

	public List<String> getCategories() {
		return categories;
	}

	/**
	 * Setters
	 */

	public void setStationType(StationType stationType) {
		this.stationType = stationType;
	}

	public void setTitle(String rawTitle) {
		this.rawTitle = rawTitle;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public String getTwitterAccount() {
		return twitterAccount;
	}

	public void setTwitterAccount(String twitterAccount) {
		this.twitterAccount = twitterAccount;
	}

	public String getDefaultOutlet() {
		return defaultOutlet;
	}

	public void setDefaultOutlet(String defaultOutlet) {
		this.defaultOutlet = defaultOutlet;
	}

	//
	// Parcelable methods
	//

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(categories);
		dest.writeString(id);
		dest.writeString(rawTitle);
        // Written with writeSerializable, so the Parcel constructor restores it with
        // readSerializable and a cast.
        dest.writeSerializable(stationType);

		dest.writeString(defaultOutlet);
		dest.writeString(twitterAccount);
	}

	public static final Creator<Station> CREATOR = new Creator<Station>() {
		@Override
		public Station createFromParcel(Parcel source) {
			return new Station(source);
		}

		@Override
		public Station[] newArray(int size) {
			return new Station[size];
		}
	};
}
