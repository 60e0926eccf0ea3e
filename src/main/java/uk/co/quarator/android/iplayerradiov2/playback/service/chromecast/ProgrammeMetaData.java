/*
 * Cast metadata for an on-demand programme, built either from a programme with its image URIs or
 * restored from a Parcel. The media id is the programme's play version id and the stats id is the
 * programme id. The programme id is also stored in programme custom data so that
 * ChromeCastCustomData.createPlayable can rebuild an on-demand Playable. Parcel reading and
 * writing share one field order: four strings, custom data as JSON text, then the thumbnail and
 * large image URIs.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.ProgrammeWithImageUrls;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastStreamType;

@SuppressWarnings("serial")
public final class ProgrammeMetaData implements Parcelable, BBCCastMetadata {

    private String  title;
    private String  secondaryTitle;
    private String  mediaId;
    private String  statsId;
    private Uri     thumbImageTemplateUrl;
    private Uri     largeImageTemplateUrl;
    private JSONObject customData;


    public ProgrammeMetaData(ProgrammeWithImageUrls progWithImageUrls) {
        Programme programme = progWithImageUrls.getProgramme();
        title = programme.getDisplayTitle();
        secondaryTitle = programme.getDisplaySubtitle();
        // The media id sent to the cast device is the play version id, while the programme id
        // itself goes to stats and custom data.
        mediaId = programme.getPlayVersionId().stringValue();
        statsId = programme.getId().stringValue();
        customData = ChromeCastCustomData.createProgrammeCustomData(programme.getId());
        thumbImageTemplateUrl = progWithImageUrls.getThumbnailImageUri();
        largeImageTemplateUrl = progWithImageUrls.getLargeImageUri();
    }

    /**
     * Expects a Parcel laid out by writeToParcel, normally reached through CREATOR, because fields
     * are read purely by position.
     */
    public ProgrammeMetaData(Parcel inParcel) {
        title = inParcel.readString();
        secondaryTitle = inParcel.readString();
        mediaId = inParcel.readString();
        statsId = inParcel.readString();
        // Bad JSON text yields an empty object, which createPlayable would then read as a station
        // rather than a programme.
        try {
            customData = new JSONObject(inParcel.readString());
        } catch (JSONException e) {
            customData = new JSONObject();
        }
        thumbImageTemplateUrl = Uri.parse(inParcel.readString());
        largeImageTemplateUrl = Uri.parse(inParcel.readString());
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
        // The large image is served as the main image and the thumbnail as the small one.
        return largeImageTemplateUrl;
    }

    @Override
    public Uri getSmallImageUrl() {
        return thumbImageTemplateUrl;
    }

    @Override
    public JSONObject getCustomData() {
        return customData;
    }

    @Override public String getMediaId() {
        return mediaId;
    }

    @Override public CastStreamType getCastType() {
        // Programmes are sent as on-demand streams, unlike stations, which report LIVE.
        return CastStreamType.VOD;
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
     * Field order must match the Parcel constructor, with the thumbnail URI written before the
     * large one; both URIs must be non-null.
     */
    @Override
    public void writeToParcel(Parcel destinationParcel, int arg1) {
        destinationParcel.writeString(title);
        destinationParcel.writeString(secondaryTitle);
        destinationParcel.writeString(mediaId);
        destinationParcel.writeString(statsId);
        destinationParcel.writeString(customData.toString());
        destinationParcel.writeString(thumbImageTemplateUrl.toString());
        destinationParcel.writeString(largeImageTemplateUrl.toString());
    }


    public static final Parcelable.Creator<ProgrammeMetaData> CREATOR = new Creator<ProgrammeMetaData>() {

        @Override
        public ProgrammeMetaData[] newArray(int size) {
            return new ProgrammeMetaData[size];
        }

        @Override
        public ProgrammeMetaData createFromParcel(Parcel inParcel) {
            return new ProgrammeMetaData(inParcel);
        }
    };


}
