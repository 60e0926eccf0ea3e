/*
 * Maps a category of the JSON feed, including the nested narrower categories, and writes it to and
 * reads it from a Parcel in a fixed field order.
 */
package uk.co.quarator.android.iplayerradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A category of the categories feed (a genre or a format), with its narrower categories. Parsed by
 * Gson from the feed and handed between screens as a Parcelable.
 */
public class Category implements Parcelable {

    public enum Type {
        /**
         * Maps the lowercase JSON values onto the constants.
         */
        @SerializedName("genre") GENRE,
        @SerializedName("format") FORMAT
    }

    /**
     * Gson fills these fields by reflection; only the title has a setter.
     */
    private String id;
    private Type type;
    private String key;
    private String title;
    private ArrayList<Category> narrower;

    public Category() {
    }

    /**
     * Must read in the same order writeToParcel writes: id, type, key, title, narrower.
     */
    protected Category(Parcel in) {
        id = in.readString();
        String typeName = in.readString();
        // The type travels as its constant name, and null stays null; valueOf reads back any name
        // that name() wrote.
        type = typeName != null ? Type.valueOf(typeName) : null;
        key = in.readString();
        title = in.readString();
        // Builds each narrower category with the same CREATOR, so the tree is read back to any
        // depth; a null list comes back as null.
        narrower = in.createTypedArrayList(CREATOR);
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Category> getNarrower() {
        return narrower;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(key);
        dest.writeString(title);
        dest.writeTypedList(narrower);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
