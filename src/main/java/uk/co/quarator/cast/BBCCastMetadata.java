/*
 * Parcelable description of one castable item: its titles, ids, two image URIs, extra custom JSON,
 * stream type and content id kind.
 */
package uk.co.quarator.cast;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public interface BBCCastMetadata extends Parcelable {

    enum ContentIdType {
        VPID("vpid"),
        DYNAMITE_PLAYLIST("dynamite_playlist");

        private final String value;

        ContentIdType(String value) {
            this.value = value;
        }

        public static ContentIdType fromValue(String value) {
            // Only the exact string "dynamite_playlist" gives DYNAMITE_PLAYLIST. Null, empty or
            // any other value falls back to VPID.
            if (!TextUtils.isEmpty(value) && value.contentEquals("dynamite_playlist")) {
                return DYNAMITE_PLAYLIST;
            }
            return VPID;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // toString returns the lowercase wire value rather than the constant name, so it can
            // be written straight into custom data.
            return value;
        }
    }

    String getTitle();

    String getStatsId();

    String getSecondaryTitle();

    String getMediaId();

    Uri getImageUrl();

    Uri getSmallImageUrl();

    JSONObject getCustomData();

    CastStreamType getCastType();

    ContentIdType getContentIdType();

}
