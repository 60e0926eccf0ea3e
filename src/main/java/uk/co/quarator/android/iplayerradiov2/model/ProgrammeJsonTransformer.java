/*
 * Converts a Programme into a flat JSONObject and back again. The key constants below serve as the
 * shared schema for both directions. serialise writes identifiers as their string values, enums by
 * name, flags and the duration directly, and the expiry as epoch milliseconds, and it leaves out
 * keys whose values are null. deserialise reads the same keys, mostly through the lenient opt*
 * accessors, so a missing key gives an empty string, false or zero instead of failing. Both
 * methods catch JSONException, log it and return whatever object they have built so far.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class ProgrammeJsonTransformer {

    private static final String TAG = ProgrammeJsonTransformer.class.getSimpleName();

    /**
     * These are the JSON key names, and serialise and deserialise must use the same ones so that a
     * serialised programme reads back correctly.
     */
    private static final String TYPE = "type";
    private static final String MEDIA_TYPE = "mediaType";
    private static final String ID = "id";
    private static final String VPID = "vpid";
    private static final String STATION_ID = "stationId";
    private static final String TLEC = "tlec";
    private static final String SERIES_ID = "seriesId";
    private static final String BRAND_ID = "brandId";
    private static final String TITLE = "title";
    private static final String PRESENTATION_TITLE = "presentationTitle";
    private static final String SERIES_TITLE = "seriesTitle";
    private static final String BRAND_TITLE = "brandTitle";
    private static final String PLAY_VERSION_DURATION = "playVersionDuration";
    private static final String HAS_GUIDANCE = "hasGuidance";
    private static final String PARENTAL_GUIDANCE_TEXT = "parentalGuidanceText";
    private static final String DOWNLOADABLE = "downloadable";
    private static final String EXPIRY_DATE = "expiryDate";
    private static final String CLIP_FROM_EPISODE = "clipFromEpisode";
    private static final String CLIP_OF_PID = "clipOfPid";
    private static final String IS_AVAILABLE = "isAvailable";
    private static final String SHORT_SYNOPSIS = "shortSynopsis";
    private static final String MEDIUM_SYNOPSIS = "mediumSynopsis";
    private static final String LONG_SYNOPSIS = "longSynopsis";
    private static final String DISPLAY_TITLE = "displayTitle";
    private static final String DISPLAY_SUBTITLE = "displaySubtitle";
    private static final String WILL_NEVER_EXPIRE = "willNeverExpire";

    public JSONObject serialise(
            final Programme programme
    ) {
        final JSONObject json = new JSONObject();
        try {
            // Type and identifier fields are written only when they are present, so a null becomes
            // an absent key rather than a JSON null.
            if (programme.getType() != null) {
                json.put(TYPE, programme.getType().name());
            }
            // The media type is always written: isVideo true gives VIDEO and false gives AUDIO,
            // and deserialise requires this key.
            json.put(MEDIA_TYPE, (programme.isVideo() ? Programme.MEDIA_TYPE.VIDEO : Programme.MEDIA_TYPE.AUDIO).name());
            if (programme.getId() != null) {
                json.put(ID, programme.getId().stringValue());
            }
            if (programme.getPlayVersionId() != null) {
                json.put(VPID, programme.getPlayVersionId().stringValue());
            }
            if (programme.getStationId() != null) {
                json.put(STATION_ID, programme.getStationId().stringValue());
            }
            if (programme.tlecId != null) {
                json.put(TLEC, programme.tlecId.stringValue());
            }
            // putOpt adds the key only when the value is non-null, which matches the explicit null
            // checks above.
            json.putOpt(SERIES_ID, programme.seriesId);
            json.putOpt(BRAND_ID, programme.brandId);
            json.put(TITLE, programme.title);
            json.putOpt(PRESENTATION_TITLE, programme.presentationTitle);
            json.putOpt(SERIES_TITLE, programme.seriesTitle);
            json.putOpt(BRAND_TITLE, programme.brandTitle);
            json.putOpt(DISPLAY_TITLE, programme.displayTitle);
            json.putOpt(DISPLAY_SUBTITLE, programme.displaySubtitle);
            json.put(PLAY_VERSION_DURATION, programme.getPlayVersionDuration());
            json.put(HAS_GUIDANCE, programme.hasGuidance());
            json.put(PARENTAL_GUIDANCE_TEXT, programme.getParentalGuidanceText());
            json.put(DOWNLOADABLE, programme.isDownloadable());
            json.put(WILL_NEVER_EXPIRE, programme.willNeverExpire());
            // The expiry is stored only for programmes that can expire, and deserialise treats a
            // missing expiry as never expiring, so the two sides agree.
            if ((!programme.willNeverExpire()) && (programme.getExpiryDate() != null)) {
                json.put(EXPIRY_DATE, programme.getExpiryDate().getTime());
            }
            json.put(CLIP_FROM_EPISODE, programme.isClipFromEpisode());
            // This is written whenever it is present, but deserialise reads it back only when
            // clipFromEpisode is true.
            json.putOpt(CLIP_OF_PID, programme.getClipOfPid());
            json.put(IS_AVAILABLE, programme.isAvailable());
            json.putOpt(SHORT_SYNOPSIS, programme.shortSynopsis);
            json.putOpt(MEDIUM_SYNOPSIS, programme.mediumSynopsis);
            json.putOpt(LONG_SYNOPSIS, programme.longSynopsis);
        }
        catch (final JSONException e) {
            // The object is still returned, holding only the keys written before the exception.
            Logger.error(TAG, "couldn't serialise programme", e);
        }
        return json;
    }

    public Programme deserialise(
            final JSONObject json
    ) {
        final Programme programme = new Programme();
        try {
            // note that most of these don't throw an exception on fail, so beware of that gotcha;
            // only the media type is read with getString, which throws when it is missing.

            final String type = json.optString(TYPE);
            // A missing key gives an empty string and leaves the type unset; a name matching no
            // Programme.Type constant makes valueOf throw IllegalArgumentException, which the
            // JSONException catch does not handle.
            if (!type.isEmpty()) {
                programme.setType(Programme.Type.valueOf(type));
            }

            // getString throws JSONException when this key is absent, and the catch then skips
            // every later field, so the programme comes back with at most its type set.
            programme.setMediaType(Programme.MEDIA_TYPE.valueOf(json.getString(MEDIA_TYPE)));
            // Unlike serialise, which omits null ids, these ids are always constructed and wrap an
            // empty string when the key is missing.
            programme.setId(new ProgrammeId(json.optString(ID)));
            programme.setPlayVersionId(new ProgrammeVersionId(json.optString(VPID)));
            programme.setStationId(new StationId(json.optString(STATION_ID)));
            programme.setTlecId(new TlecId(json.optString(TLEC)));
            programme.setSeriesId(json.optString(SERIES_ID));
            programme.setBrandId(json.optString(BRAND_ID));
            programme.setTitle(json.optString(TITLE));
            // The null fallback keeps display titles null when they are absent, whereas the other
            // text fields become empty strings.
            programme.setDisplayTitle(json.optString(DISPLAY_TITLE, null));
            programme.setDisplaySubtitle(json.optString(DISPLAY_SUBTITLE, null));
            programme.setPresentationTitle(json.optString(PRESENTATION_TITLE));
            programme.setSeriesTitle(json.optString(SERIES_TITLE));
            programme.setBrandTitle(json.optString(BRAND_TITLE));
            programme.setPlayVersionDuration(json.optLong(PLAY_VERSION_DURATION));
            programme.setHasGuidance(json.optBoolean(HAS_GUIDANCE));
            programme.setParentalGuidanceText(json.optString(PARENTAL_GUIDANCE_TEXT));
            programme.setDownloadable(json.optBoolean(DOWNLOADABLE));
            if (json.optBoolean(WILL_NEVER_EXPIRE)) {
                programme.setWillNeverExpire();
            }
            final long expiryDate = json.optLong(EXPIRY_DATE);
            // optLong returns 0 for a missing key, so an absent or non-positive expiry means the
            // programme never expires, even if the willNeverExpire flag was false or missing.
            if (expiryDate > 0) {
                programme.setExpiryDate(new Date(expiryDate));
            }
            else {
                programme.setWillNeverExpire();
            }
            final boolean isClipFromEpisode = json.optBoolean(CLIP_FROM_EPISODE);
            programme.setClipFromEpisode(isClipFromEpisode);
            // clipOfPid is ignored on a programme that is not a clip.
            if (isClipFromEpisode) {
                programme.setClipOfPid(new ProgrammeId(json.optString(CLIP_OF_PID)));
            }
            programme.setAvailability(json.optBoolean(IS_AVAILABLE));
            programme.setShortSynopsis(json.optString(SHORT_SYNOPSIS));
            programme.setMediumSynopsis(json.optString(MEDIUM_SYNOPSIS));
            programme.setLongSynopsis(json.optString(LONG_SYNOPSIS));
        }
        catch (final JSONException e) {
            // The exception is swallowed here, so callers cannot tell a partly filled programme
            // from a complete one.
            Logger.error(TAG, "couldn't deserialise programme", e);
        }
        return programme;
    }

}
