/*
 * Immutable cast metadata that can pass between components as a Parcelable: the getters return the
 * stored fields, the image URL strings become Uri objects on each call, and writeToParcel and
 * CREATOR must write and read the same nine values in the same order.
 */
package uk.co.quarator.cast;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cast metadata read back from the receiver's media information (CastMetadataMapper.toMetadata).
 * The image URLs are kept as strings, so an empty one stays an empty URI.
 */
public final class CastMetaData implements BBCCastMetadata {

    private final String title;
    private final String secondaryTitle;
    private final String statsId;
    private final String mediaId;
    private final String imageUrl;
    private final String smallImageUrl;
    private final CastStreamType castType;
    private final ContentIdType contentIdType;
    /**
     * Kept as a JSONObject but sent through a parcel as its text; it may be null.
     */
    private final JSONObject customData;

    public CastMetaData(String title, String secondaryTitle, String statsId, String mediaId, String imageUrl,
            String smallImageUrl, CastStreamType castType, ContentIdType contentIdType, JSONObject customData) {
        this.title = title;
        this.secondaryTitle = secondaryTitle;
        this.statsId = statsId;
        this.mediaId = mediaId;
        this.imageUrl = imageUrl;
        this.smallImageUrl = smallImageUrl;
        this.castType = castType;
        this.contentIdType = contentIdType;
        this.customData = customData;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getStatsId() {
        return statsId;
    }

    @Override
    public String getSecondaryTitle() {
        return secondaryTitle;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public Uri getImageUrl() {
        // A new Uri is parsed from the stored string on each call rather than cached.
        return Uri.parse(imageUrl);
    }

    @Override
    public Uri getSmallImageUrl() {
        return Uri.parse(smallImageUrl);
    }

    @Override
    public JSONObject getCustomData() {
        return customData;
    }

    @Override
    public CastStreamType getCastType() {
        return castType;
    }

    @Override
    public ContentIdType getContentIdType() {
        return contentIdType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Field order must match the CREATOR's reads; custom data goes as its JSON text, or null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(secondaryTitle);
        dest.writeString(statsId);
        dest.writeString(mediaId);
        dest.writeString(imageUrl);
        dest.writeString(smallImageUrl);
        // castType and contentIdType must not be null, since name() and getValue() are called on
        // them; the enum goes out by name and comes back through valueOf.
        dest.writeString(castType.name());
        // Written as its getValue() string and read back through ContentIdType.fromValue, so the
        // two must map each constant to the same string.
        dest.writeString(contentIdType.getValue());
        dest.writeString(customData == null ? null : customData.toString());
    }

    public static final Parcelable.Creator<CastMetaData> CREATOR = new Parcelable.Creator<CastMetaData>() {
        @Override
        public CastMetaData createFromParcel(Parcel in) {
            String title = in.readString();
            String secondaryTitle = in.readString();
            String statsId = in.readString();
            String mediaId = in.readString();
            String imageUrl = in.readString();
            String smallImageUrl = in.readString();
            // valueOf throws IllegalArgumentException if the name matches no CastStreamType
            // constant.
            CastStreamType castType = CastStreamType.valueOf(in.readString());
            ContentIdType contentIdType = ContentIdType.fromValue(in.readString());
            String customData = in.readString();
            JSONObject json = null;
            // A null string means the object had no custom data, so the field is restored as null.
            if (customData != null) {
                try {
                    json = new JSONObject(customData);
                } catch (JSONException e) {
                    // Text that does not parse as JSON becomes an empty object rather than
                    // failing, so reading the custom data never throws.
                    json = new JSONObject();
                }
            }
            return new CastMetaData(title, secondaryTitle, statsId, mediaId, imageUrl, smallImageUrl, castType,
                    contentIdType, json);
        }

        @Override
        public CastMetaData[] newArray(int size) {
            // The framework uses this to make arrays for parcelled objects; the elements start as
            // null.
            return new CastMetaData[size];
        }
    };
}
