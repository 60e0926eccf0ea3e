/*
 * Cast metadata for a live station, built either from a station with its image URLs or restored
 * from a Parcel. The media id is the station's outlet id and the stats id is the station id. The
 * custom data records the station id so that the cast session can be mapped back to a live
 * Playable. The secondary title is set to an empty string, and the stream type is LIVE.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.StationWithImageUrl;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastStreamType;

@SuppressWarnings("serial")
public final class StationMetaData implements BBCCastMetadata {

    private final String  title;
    private final String  secondaryTitle;
    private final String  mediaId;
    private final String  statsId;
    private final Uri     thumbnailImageUrl;
    private final Uri     largeImageUrl;
    private final JSONObject customData;

    public StationMetaData(StationWithImageUrl stationWithImageUrl) {
        Station station = stationWithImageUrl.getStation();
        title = station.getShortTitle();
        // Stations carry no subtitle, and this empty string is written to the Parcel like any
        // other field.
        secondaryTitle = "";
        // The outlet id, not the station id, is sent as the media id; the station id goes to stats
        // and custom data.
        mediaId = station.getOutletId().stringValue();
        statsId = station.getId().stringValue();
        customData = ChromeCastCustomData.createStationCustomData(station.getId());
        thumbnailImageUrl = stationWithImageUrl.getThumbnailImageUrl();
        largeImageUrl = stationWithImageUrl.getLargeImageUrl();
    }


    /**
     * Reads fields in the order writeToParcel writes them: four strings, custom data JSON, then
     * the thumbnail and large image URLs.
     */
    public StationMetaData(Parcel in) {
        title = in.readString();
        secondaryTitle = in.readString();
        mediaId = in.readString();
        statsId = in.readString();
        customData = safeReadJsonObject(in);
        thumbnailImageUrl = Uri.parse(in.readString());
        largeImageUrl = Uri.parse(in.readString());
    }

    /**
     * Unparsable custom data becomes an empty object, which createPlayable would still read as a
     * station, but with an empty station id.
     */
    private JSONObject safeReadJsonObject(Parcel in) {
        JSONObject result;
        try {
            result = new JSONObject(in.readString());
        } catch (JSONException e) {
            result = new JSONObject();
        }
        return result;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSecondaryTitle() {
        return secondaryTitle;
    }

    @Override
    public Uri getImageUrl() {
        return largeImageUrl;
    }

    @Override
    public Uri getSmallImageUrl() {
        return thumbnailImageUrl;
    }

    @Override
    public JSONObject getCustomData() {
        return customData;
    }

    @Override public String getMediaId() {
        return mediaId;
    }

    @Override public CastStreamType getCastType() {
        // LIVE marks this as a live stream, whereas programmes and podcasts use VOD.
        return CastStreamType.LIVE;
    }

    @Override public ContentIdType getContentIdType() {
        return ContentIdType.VPID;
    }

    @Override public String getStatsId() { return statsId; }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both URIs are stored with toString and restored with Uri.parse, so they must be non-null
     * here, and the write order must mirror the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel destParcel, int flags) {
        destParcel.writeString(title);
        destParcel.writeString(secondaryTitle);
        destParcel.writeString(mediaId);
        destParcel.writeString(statsId);
        destParcel.writeString(customData.toString());
        destParcel.writeString(thumbnailImageUrl.toString());
        destParcel.writeString(largeImageUrl.toString());
    }

    public static final Parcelable.Creator<StationMetaData> CREATOR = new Creator<StationMetaData>() {

        @Override
        public StationMetaData[] newArray(int size) {
            return new StationMetaData[size];
        }

        @Override
        public StationMetaData createFromParcel(Parcel inParcel) {
            return new StationMetaData(inParcel);
        }
    };


}
