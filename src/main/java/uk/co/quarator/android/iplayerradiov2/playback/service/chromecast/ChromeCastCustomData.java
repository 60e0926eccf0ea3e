/*
 * Builds and reads the JSON object attached to cast media so that a cast session can be mapped
 * back to an app Playable. Each create method writes a playable_item_type tag plus one or two
 * type-specific string keys. createPlayable reads that tag, falling back to station when it is
 * absent or unknown, and then builds a live, on-demand or podcast Playable from the matching key.
 * JSON errors are logged or swallowed rather than thrown, so callers get an object back, possibly
 * with missing keys.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastIdFactory;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.cast.BBCCastMetadata;

public final class ChromeCastCustomData {

    public static final String  TAG             = ChromeCastCustomData.class.getSimpleName();

    public static final String  TYPE_STATION    = "station";
    public static final String  KEY_STATION_ID  = "playable_item_station_id";

    public static final String  TYPE_PROGRAMME  = "programme";
    public static final String  KEY_PROGRAMME_ID        = "playable_item_programme_id";

    public static final String  TYPE_PODCAST    = "podcast";
    public static final String  KEY_PODCAST_URL = "playable_item_podcast_url";
    public static final String  KEY_SHORT_TITLE = "playable_item_podcast_short_title";

    /**
     * Discriminator key read by getType; its value must be one of the three TYPE_ constants, or
     * the payload is treated as a station.
     */
    public static final String  KEY_TYPE        = "playable_item_type";

    public static JSONObject createStationCustomData(StationId stationId) {
        JSONObject customData = new JSONObject();
        // A JSONException here is only logged, so the returned object may lack keys, but the
        // caller still gets a non-null object.
        try {
            customData.put(KEY_TYPE, TYPE_STATION);
            customData.put(KEY_STATION_ID, stationId.stringValue());
        } catch (JSONException e) {
            Logger.error(TAG,"Error building custom data",e);
        }
        return customData;
    }

    public static JSONObject createProgrammeCustomData(ProgrammeId progId) {
        JSONObject customData = new JSONObject();
        try {
            customData.put(KEY_TYPE, TYPE_PROGRAMME);
            customData.put(KEY_PROGRAMME_ID, progId.stringValue());
        } catch (JSONException e) {
            Logger.error(TAG,"Error building custom data",e);
        }
        return customData;
    }

    public static JSONObject createPodcastCustomData(String url, String shortTitle) {
        JSONObject customData = new JSONObject();
        try {
            customData.put(KEY_TYPE, TYPE_PODCAST);
            customData.put(KEY_PODCAST_URL, url);
            // getPodcastSeriesId reads this key back, and PodcastMetaData passes the series id in
            // this slot.
            customData.put(KEY_SHORT_TITLE, shortTitle);
        } catch (JSONException e) {
            Logger.error(TAG,"Error building custom data",e);
        }
        return customData;
    }

    /**
     * vpid is only used for programmes, where it becomes the ProgrammeVersionId; station and
     * podcast playables ignore it.
     */
    public static Playable createPlayable(String vpid, JSONObject customData) {
        Type type = getType(customData);
        return getPlayable(vpid, type, customData);
    }

    /**
     * When the key is missing, for example in station or programme custom data, it logs an error
     * and returns an empty string instead of throwing.
     */
    public static String getPodcastSeriesId(BBCCastMetadata metaData) {
        try {
            return metaData.getCustomData().getString(KEY_SHORT_TITLE);
        } catch (JSONException e) {
            Logger.error(TAG,"Chromecast short title not found");
            return "";
        }
    }

    private static Playable getPlayable(String vpid, Type type, JSONObject customData) {
        Playable result;

        switch (type) {
            case PROGRAMME:
                String progId = safeGetCustomDataString(customData, KEY_PROGRAMME_ID);
                result = Playable.createOnDemandPlayable(new ProgrammeId(progId), new ProgrammeVersionId(vpid));
                break;

            case PODCAST:
                String podcastUrl = safeGetCustomDataString(customData, KEY_PODCAST_URL);
                result = Playable.createPodcastPlayable(PodcastIdFactory.createId(podcastUrl));
                break;

            // Station is the fallback for any type other than programme or podcast, which matches
            // the default in getType.
            default:
                String stationId = safeGetCustomDataString(customData, KEY_STATION_ID);
                result = Playable.createLivePlayable(new StationId(stationId));
        }

        return result;
    }

    /**
     * Returns the stored value, or an empty string when the key is absent, so a payload missing
     * its id still yields a Playable built around an empty id.
     */
    private static String safeGetCustomDataString(JSONObject customData, String key) {
        String prodId = "";
        try {
            prodId = customData.getString(key);
        } catch (JSONException e) {
            // just don't capture it
        }
        return prodId;
    }

    /**
     * Example: an object whose type key holds "podcast" gives PODCAST, while an object with no
     * type key at all gives STATION.
     */
    private static Type getType(JSONObject customData) {
        try {
            String typeString = customData.getString(KEY_TYPE);
            return typeFromString(typeString);
        } catch (JSONException e) {
            return Type.STATION;
        }
    }

    private static Type typeFromString(String typeString) {
        Type type;
        // Unknown strings fall through to STATION together with the explicit station tag.
        switch (typeString) {
            case TYPE_PROGRAMME:
                type = Type.PROGRAMME;
                break;

            case TYPE_PODCAST:
                type = Type.PODCAST;
                break;

            case TYPE_STATION:
            default:
                type = Type.STATION;
                break;
        }
        return type;
    }

    private enum Type {
        STATION, PROGRAMME, PODCAST
    }
}
