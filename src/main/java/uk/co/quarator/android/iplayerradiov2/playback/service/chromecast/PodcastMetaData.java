/*
 * Cast metadata for a podcast episode, built either from an episode with its image URLs or
 * restored from a Parcel. The constructor derives the media id by extracting the vpid from the
 * episode's file URL. It also attaches podcast custom data holding that file URL and the series
 * id. writeToParcel and the Parcel constructor must keep the same field order: the four strings,
 * the custom data as JSON text, then the large and thumbnail image URLs.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.PodcastEpisodeWithImageUrls;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.cast.BBCCastMetadata;
import uk.co.quarator.cast.CastStreamType;

@SuppressWarnings("serial")
public final class PodcastMetaData implements BBCCastMetadata {

    private static final String TAG = PodcastMetaData.class.getName();

    private final String  seriesTitle;
    private final String  episodeTitle;
    private final String  mediaId;
    private final String  statsId;
    private final Uri     imageTemplateUrl;
    private final Uri     thumbnailImageUrl;
    /**
     * Holds the file URL and series id; ChromeCastCustomData.getPodcastSeriesId reads the series
     * id back from it.
     */
    private final JSONObject customData;

    public PodcastMetaData(PodcastEpisodeWithImageUrls podcastWithImageUrl) {
        PodcastEpisode podcast = podcastWithImageUrl.getPodcastEpisode();
        String fileUrl = podcast.getFileLink();
        customData = ChromeCastCustomData.createPodcastCustomData(fileUrl, podcast.getSeriesId());
        seriesTitle = podcast.getSeriesTitle();
        episodeTitle = podcast.getEpisodeTitle();
        // If the URL holds no vpid, the media id becomes an empty string and the error is only
        // logged, so construction never fails on a bad URL.
        mediaId = getMediaId(fileUrl);
        statsId = podcast.getId();
        imageTemplateUrl = podcastWithImageUrl.getLargeImageUrl();
        thumbnailImageUrl = podcastWithImageUrl.getThumbnailImageUrl();
    }

    /**
     * Example: a file URL containing /vpid/abc123.mp3 gives abc123; see PodcastVpidExtractor for
     * the cutting rules.
     */
    private String getMediaId(String fileUrl) {
        try {
            return PodcastVpidExtractor.getVpid(fileUrl);
        } catch (PodcastVpidExtractor.VpidNotFoundException e) {
            Logger.error(TAG,"Podcast Vpid",e);
            return "";
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, so changing one side alone would shift
     * every later field.
     */
    private PodcastMetaData(Parcel in) {
        seriesTitle = in.readString();
        episodeTitle = in.readString();
        mediaId = in.readString();
        statsId = in.readString();
        customData = safeReadJsonObject(in);
        imageTemplateUrl = Uri.parse(in.readString());
        thumbnailImageUrl = Uri.parse(in.readString());
    }

    /**
     * Malformed JSON text becomes an empty object instead of failing the whole unparcel.
     */
    private JSONObject safeReadJsonObject(Parcel in) {
        JSONObject deserialisedCustomData;
        try {
            deserialisedCustomData = new JSONObject(in.readString());
        } catch (JSONException e) {
            deserialisedCustomData = new JSONObject();
        }
        return deserialisedCustomData;
    }

    @Override
    public String getTitle() {
        return seriesTitle;
    }

    @Override
    public Uri getImageUrl() {
        return imageTemplateUrl;
    }

    @Override
    public Uri getSmallImageUrl() {
        return thumbnailImageUrl;
    }


    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public CastStreamType getCastType() {
        return CastStreamType.VOD;
    }

    @Override
    public JSONObject getCustomData() {
        return customData;
    }


    @Override
    public String getStatsId() {
        return statsId;
    }



    @Override
    public String getSecondaryTitle() {
        return episodeTitle;
    }

    @Override
    public ContentIdType getContentIdType() {
        return ContentIdType.VPID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destParcel, int flags) {
        destParcel.writeString(seriesTitle);
        destParcel.writeString(episodeTitle);
        destParcel.writeString(mediaId);
        destParcel.writeString(statsId);
        destParcel.writeString(customData.toString());
        // Both URIs are written as text and re-parsed with Uri.parse on read, so they must be
        // non-null at this point.
        destParcel.writeString(imageTemplateUrl.toString());
        destParcel.writeString(thumbnailImageUrl.toString());
    }

    public static final Parcelable.Creator<PodcastMetaData> CREATOR = new Creator<PodcastMetaData>() {

        @Override
        public PodcastMetaData[] newArray(int size) {
            return new PodcastMetaData[size];
        }

        @Override
        public PodcastMetaData createFromParcel(Parcel inParcel) {
            return new PodcastMetaData(inParcel);
        }
    };
}
