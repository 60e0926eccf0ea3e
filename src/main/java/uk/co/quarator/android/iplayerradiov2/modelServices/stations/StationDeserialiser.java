/*
 * Holds one station record as Gson reads it from the stations JSON, with JSON keys mapped to
 * fields through @SerializedName, and lets that record be passed between Android components as a
 * Parcelable. StationsTransformer reads the fields back through the getters to build Station
 * objects. Parcelling writes the fields in a fixed order, and the Parcel constructor must read
 * them back in exactly that order.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class StationDeserialiser implements Parcelable {
    @SerializedName("sub_type")
    private String stationType;
    @SerializedName("title")
    private String rawTitle;
    private String id;
    private List<String> categories;
    @SerializedName("twitter_account")
    private String twitterAccount;
    @SerializedName("default_outlet")
    private String defaultOutlet = null;
    private String key = "";

    @SerializedName("short_title")
    private String shortTitle;

    public String getStationType() {
        return stationType;
    }

    public String getTitle() {
        return rawTitle;
    }

    public String getId() {
        return id;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setStationType(String stationType) {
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

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here is a contract with the Parcel constructor. A new field must be written
        // and read at the same position in both places, or every later field is read into the
        // wrong member.
        parcel.writeStringList(categories);
        parcel.writeString(id);
        parcel.writeString(rawTitle);
        parcel.writeString(stationType);
        parcel.writeString(defaultOutlet);
        parcel.writeString(twitterAccount);
        parcel.writeString(key);
        parcel.writeString(shortTitle);
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public static final Parcelable.Creator<StationDeserialiser> CREATOR = new Parcelable.Creator<StationDeserialiser>() {
        @Override
        public StationDeserialiser createFromParcel(Parcel in) {
            return new StationDeserialiser(in);
        }

        @Override
        public StationDeserialiser[] newArray(int size) {
            return new StationDeserialiser[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes. A null categories list is written as null by
     * writeStringList, and createStringArrayList returns null for it.
     */
    public StationDeserialiser(Parcel parcel) {
        categories = parcel.createStringArrayList();
        id = parcel.readString();
        rawTitle = parcel.readString();
        stationType = parcel.readString();
        defaultOutlet = parcel.readString();
        twitterAccount = parcel.readString();
        key = parcel.readString();
        this.shortTitle = parcel.readString();
    }

    /**
     * Gson uses this no-argument constructor when it builds the object, so the field initialisers
     * for defaultOutlet and key take effect before the JSON values are applied.
     */
    public StationDeserialiser() {

    }

    /**
     * Returns the same field as getTitle.
     */
    public String getRawTitle() {
        return rawTitle;
    }
}
