/*
 * Maps between BBCCastMetadata and the Cast SDK's MediaInfo in both directions. toMediaInfo puts
 * the titles into MediaMetadata and adds the small image at index 0 and the large one at index 1.
 * It also adds the stats fields to the custom JSON and maps the stream type. toMetadata reads the
 * same image indexes, the custom data keys "image_identifier", "original_pid" and
 * "content_id_type", and the stream type back. This keeps the two directions consistent with each
 * other.
 */
package uk.co.quarator.cast;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CastMetadataMapper {

    /**
     * Used when an image is absent, so callers can call toString and get "" instead of handling
     * null.
     */
    private final static Uri EMPTY_URI = Uri.parse("");

    public static BBCCastMetadata toMetadata(MediaInfo mediaInfo) throws JSONException {
        MediaMetadata metadata = mediaInfo.getMetadata();
        Uri imageUri = largeImageUri(metadata);
        Uri smallImageUri = smallImageUri(metadata);
        String title = metadata.getString(MediaMetadata.KEY_TITLE);
        String secondaryTitle = metadata.getString(MediaMetadata.KEY_SUBTITLE);
        String statsId = "";
        String mediaId = "";
        String contentIdType = "";

        JSONObject customData = mediaInfo.getCustomData();
        // With custom data present, all three keys must exist, or getString throws the declared
        // JSONException. Without custom data, the ids stay "" and the empty content id type
        // becomes VPID.
        if (customData != null) {
            statsId = customData.getString("image_identifier");
            mediaId = customData.getString("original_pid");
            contentIdType = customData.getString("content_id_type");
        }

        int castStreamType = mediaInfo.getStreamType();


        CastStreamType streamType = fromCastStreamType(castStreamType);
        BBCCastMetadata.ContentIdType contentId = BBCCastMetadata.ContentIdType.fromValue(contentIdType);

        String url = imageUri.toString();
        return new CastMetaData(title, secondaryTitle, statsId, mediaId,
                url, smallImageUri.toString(), streamType, contentId, customData);
    }

    private static Uri largeImageUri(MediaMetadata metadata) {
        return imageAt(metadata, 1);
    }

    private static Uri smallImageUri(MediaMetadata metadata) {
        return imageAt(metadata, 0);
    }

    private static Uri imageAt(MediaMetadata metadata, int i) {
        Uri image = EMPTY_URI;
        List<WebImage> images = metadata.getImages();
        // An index past the end of the list, or a null entry, gives EMPTY_URI. For example, with
        // one image the small URI is that image and the large one is empty.
        if (images.size() > i) {
            WebImage webImage = images.get(i);
            image = webImage != null ? webImage.getUrl() : EMPTY_URI;
        }
        return image;
    }

    public static MediaInfo toMediaInfo(BBCCastMetadata metadata) {
        MediaMetadata movieMetadata = new MediaMetadata();
        addImages(metadata, movieMetadata);

        JSONObject customData = buildCustomData(metadata);

        movieMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getTitle());
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, metadata.getSecondaryTitle());

        return new MediaInfo.Builder(metadata.getMediaId())
                .setMetadata(movieMetadata)
                .setCustomData(customData)
                .setStreamType(toCastStreamType(metadata.getCastType()))
                .setContentType("video/mpeg")
                .build();
    }

    private static void addImages(BBCCastMetadata metadata, MediaMetadata movieMetadata) {

        Uri smallImageUrl = metadata.getSmallImageUrl();
        Uri largeImageUrl = metadata.getImageUrl();

        // The small image falls back to the large one, so a missing small URL with large URL L
        // adds L twice. If the large URL is missing, no images are added, even when a small one
        // exists.
        if (!hasUri(smallImageUrl)) {
            smallImageUrl = largeImageUrl;
        }

        if (hasUri(largeImageUrl)) {
            movieMetadata.addImage(toWebImage(smallImageUrl));
            movieMetadata.addImage(toWebImage(largeImageUrl));
        }
    }

    private static boolean hasUri(Uri smallImageUrl) {
        return smallImageUrl != null && !smallImageUrl.toString().isEmpty();
    }

    private static WebImage toWebImage(Uri url) {
        // Every image is declared as 1280 by 720, whatever its real size.
        return new WebImage(url, 1280, 720);
    }

    private static JSONObject buildCustomData(BBCCastMetadata metadata) {
        JSONObject customData = metadata.getCustomData();
        if (customData == null) {
            customData = new JSONObject();
        }

        // The stats fields are added to whatever object getCustomData returned, and a new object
        // is used only when it returned null.
        putStatsFields(customData, metadata);
        return customData;
    }


    private static void putStatsFields(JSONObject customData, BBCCastMetadata metadata) {
        putSafely(customData, "image_identifier", metadata.getStatsId());
        putSafely(customData, "secondary_title", metadata.getSecondaryTitle());
        putSafely(customData, "original_pid", metadata.getMediaId());
        // getContentIdType must not return null here, or getValue throws.
        putSafely(customData, "content_id_type", metadata.getContentIdType().getValue());
    }

    private static void putSafely(JSONObject customData, String key, String stringValue) {
        try {
            // A JSONException is printed and that field is skipped, so the remaining fields are
            // still written.
            customData.put(key, stringValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static int toCastStreamType(CastStreamType streamType) {
        // VOD maps to buffered and LIVE to live, while UNKNOWN or null maps to STREAM_TYPE_NONE.
        return streamType == CastStreamType.VOD
                ? MediaInfo.STREAM_TYPE_BUFFERED
                : streamType == CastStreamType.LIVE
                ? MediaInfo.STREAM_TYPE_LIVE
                : MediaInfo.STREAM_TYPE_NONE;
    }

    private static CastStreamType fromCastStreamType(int castStreamType) {
        CastStreamType cst = CastStreamType.UNKNOWN;
        switch (castStreamType) {
            case MediaInfo.STREAM_TYPE_BUFFERED:
                cst = CastStreamType.VOD;
                break;
            case MediaInfo.STREAM_TYPE_LIVE:
                cst = CastStreamType.LIVE;
                break;
            // NONE and any other code become UNKNOWN, so UNKNOWN survives a round trip through
            // toCastStreamType and back.
            default:
                break;
        }
        return cst;
    }

}
