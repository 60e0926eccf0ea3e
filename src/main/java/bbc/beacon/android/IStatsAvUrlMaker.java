/*
 * Builds the GET URLs for audio and video playback events. Each public make method collects its
 * event fields into a map and passes it to makeExtendedFieldsFromSession. That method adds session
 * and device fields and joins everything into an encoded query string, which makeUrl places, with
 * the event name, episode pid and audience, in a fixed path. One eventId counter is shared by
 * every session that goes through an instance, so call order decides the numbers sent.
 * makeOpenConnectionUrl also changes the session's connection count.
 */
package bbc.beacon.android;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IStatsAvUrlMaker {

    private static final String ASSET_DURATION_PARAM = "xtd";
    private static final String ASSET_TIME_PARAM = "xta";
    private static final String BITRATE_KBPS_PARAM = "xb";
    private static final String CONNECTION_COUNT_PARAM = "xcc";
    private static final String CURRENT_LOCATION_PARAM = "xtc";
    private static final String DEVICE_TYPE_PARAM = "xpt";
    private static final String ERROR_PARAM = "xe";
    private static final String EVENT_ID_PARAM = "x0e";
    private static final String FROM_TIME_PARAM = "xtf";
    private static final String ISTATS_AV_FILE = "/o.gif?";
    private static final String ISTATS_AV_HOST = "stats.quarator.co.uk";
    private static final String ISTATS_AV_PROTOCOL = "http";
    /**
     * Event names go into the t slot of the path built by makeUrl, and each public make method
     * uses exactly one of them.
     */
    private static final String ISTATS_CLOSE_EVENT = "R_EMP_P_Close/i/m";
    private static final String ISTATS_END_EVENT = "emSt_End/i/m";
    private static final String ISTATS_FAIL_EVENT = "R_EMP_P_Fail/i/m";
    private static final String ISTATS_OPEN_CONNECTION = "R_EMP_C_Open/i/m";
    private static final String ISTATS_PAUSE_EVENT = "R_EMP_A_Pause/i/m";
    private static final String ISTATS_PLAYING_EVENT = "R_EMP_A_Playing/i/m";
    private static final String ISTATS_PLAY_EVENT = "emSt_Play/i/m";
    private static final String ISTATS_RESUME_EVENT = "R_EMP_A_Resume/i/m";
    private static final String ISTATS_SCRUB_EVENT = "R_EMP_A_Scrub/i/m";
    /**
     * makeFailUrl cuts longer error messages, so a 300-character message sends only its first 256
     * characters.
     */
    private static final int MAX_ERROR_MSG_LENGTH = 256;
    private static final String PLAYLIST_TIME_PARAM = "xtp";
    private static final String SESSION_ID_PARAM = "x0s";
    private static final String SUBTITLES_PARAM = "xs1";
    private static final String TO_TIME_PARAM = "xtc";
    private static final String UNIQUE_ID_PARAM = "xui";
    private static final String VERSION_PID_PARAM = "xvp";
    private static final String X0M_PARAM = "x0m";
    private static final String X0M_VALUE = "0.23";

    private final String uniqueIdentifier;
    private final String deviceType;
    /**
     * Incremented before use, so the first URL built by this instance carries 1 and the next
     * carries 2, whichever session each belongs to. It is not synchronized.
     */
    private int eventId;

    /**
     * Both values are required: a null one fails here with IllegalArgumentException instead of
     * surfacing while a URL is built.
     */
    IStatsAvUrlMaker(String uniqueIdentifier, String deviceType) {
        if (uniqueIdentifier == null) {
            throw new IllegalArgumentException("uniqueIdentifier is null");
        }

        if (deviceType == null) {
            throw new IllegalArgumentException("deviceType is null");
        }

        this.uniqueIdentifier = uniqueIdentifier;
        this.deviceType = deviceType;
        this.eventId = 0;
    }

    /**
     * Puts the pair only when the map, key and value are all non-null. A session whose version pid
     * is null therefore leaves that field out.
     */
    private void add(Map<String, String> touple, String key, String value) {
        if (touple != null && key != null && value != null) {
            touple.put(key, value);
        }
    }

    /**
     * Merges three layers, each overwriting earlier ones on a shared key: the base fields built
     * here, then the session's custom parameters, then params. If both the session and params
     * carry xtp, the value from params is sent.
     */
    private String makeExtendedFieldsFromSession(IStatsAvSession session,
                                                 Map<String, String> params) {
        // Every public make method reaches this overload exactly once, so each URL built uses one
        // event id.
        eventId++;
        final Map<String, String> fields = new HashMap<String, String>();

        add(fields, SESSION_ID_PARAM, session.getSessionId());
        add(fields, DEVICE_TYPE_PARAM, deviceType);
        add(fields, X0M_PARAM, X0M_VALUE);
        add(fields, EVENT_ID_PARAM, Integer.toString(eventId));
        add(fields, UNIQUE_ID_PARAM, uniqueIdentifier);
        add(fields, VERSION_PID_PARAM, session.getVersionPid());

        if (session.getCustomParameters() != null) {
            fields.putAll(session.getCustomParameters());
        }

        if (params != null) {
            fields.putAll(params);
        }

        // Writes entries as key=value joined by &. Values are URL-encoded but keys are written as
        // they are. HashMap iteration has no fixed order, so the field order can differ between
        // calls.
        StringBuilder sb = new StringBuilder();

        for (Iterator<String> keySetIterator = fields.keySet().iterator(); keySetIterator
                .hasNext();) {
            String key = keySetIterator.next();
            String value = urlEncode(fields.get(key));
            sb.append(key).append("=").append(value);
            // Checking hasNext after each pair keeps a trailing ampersand off the end.
            if (keySetIterator.hasNext()) {
                sb.append("&");
            }
        }

        return sb.toString();
    }

    /**
     * Builds the timing and playback fields shared by the close and playing events, then passes
     * them as the params layer of the two-argument overload. Caller params override these timing
     * fields, which in turn override the session's custom parameters and the base fields.
     * Subtitles are sent as 1 or 0.
     */
    private String makeExtendedFieldsFromSession(IStatsAvSession session,
                                                 boolean isShowingSubtitles, int playlistTime, int assetTime,
                                                 int currentLocation, int assetDuration,
                                                 Map<String, String> params) {

        final Map<String, String> fields = new HashMap<String, String>();

        fields.put(PLAYLIST_TIME_PARAM, Integer.toString(playlistTime));
        fields.put(ASSET_TIME_PARAM, Integer.toString(assetTime));
        fields.put(CURRENT_LOCATION_PARAM, Integer.toString(currentLocation));
        fields.put(ASSET_DURATION_PARAM, Integer.toString(assetDuration));
        fields.put(SUBTITLES_PARAM, isShowingSubtitles ? "1" : "0");
        // Bitrate and connection count are read from the session at call time, so they reflect its
        // latest setters and opened connections.
        fields.put(BITRATE_KBPS_PARAM,
                Integer.toString(session.getBitrateKbps()));
        fields.put(CONNECTION_COUNT_PARAM,
                Integer.toString(session.getConnectionCount()));

        // A null or empty params map is skipped.
        if (params != null && params.size() > 0) {
            fields.putAll(params);
        }

        return makeExtendedFieldsFromSession(session, fields);
    }

    private URL makeUrl(IStatsAvSession session, String istatsEvent) {
        return makeUrl(session, istatsEvent, makeExtendedFieldsFromSession(
                session, null));
    }

    /**
     * Lays out the path as ~RS~-separated key and value tokens: the event name, the URL-encoded
     * episode pid and audience, fixed zero values, and the field string in the q slot. The field
     * string is inserted unchanged, so it must already be encoded.
     */
    private URL makeUrl(IStatsAvSession session, String istatsEvent,
                        String requestSpecificFields) {

        final StringBuilder path = new StringBuilder();
        path.append(ISTATS_AV_FILE);
        path.append("~RS~s~RS~iPlayer~RS~t~RS~");
        path.append(istatsEvent);
        path.append("~RS~i~RS~");
        path.append(urlEncode(session.getEpisodePid()));
        path.append("~RS~p~RS~0~RS~a~RS~");
        path.append(urlEncode(session.getAudience()));
        path.append("~RS~u~RS~0~RS~r~RS~0~RS~q~RS~");
        path.append(requestSpecificFields);
        path.append("~RS~z~RS~0~RS~");

        try {
            // Wrapped as IllegalStateException so the public make methods declare no checked
            // exception.
            return new URL(ISTATS_AV_PROTOCOL, ISTATS_AV_HOST, path.toString());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null passes through as null. UTF-8 is a charset every Java platform must support, so the
     * catch is treated as an impossible state.
     */
    private String urlEncode(String input) {
        try {
            return (input == null ? null : URLEncoder.encode(input, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalStateException("UTF-8 not supported!");
        }
    }

    public URL makeCloseUrl(IStatsAvSession session, boolean isShowingSubtitles,
                            int playlistTime, int assetTime, int currentLocation, int assetDuration,
                            Map<String, String> params) {
        return makeUrl(session, ISTATS_CLOSE_EVENT,
                makeExtendedFieldsFromSession(session, isShowingSubtitles,
                        playlistTime, assetTime, currentLocation, assetDuration, params));
    }

    /**
     * Sends playlist time, asset time and duration, with no current location, bitrate or
     * connection count.
     */
    public URL makeEndUrl(IStatsAvSession session, boolean isShowingSubtitles,
                          int playlistTime, int assetTime, int assetDuration,
                          Map<String, String> params) {
        Map<String, String> touple = new HashMap<String, String>();
        touple.put(PLAYLIST_TIME_PARAM, Integer.toString(playlistTime));
        touple.put(ASSET_TIME_PARAM, Integer.toString(assetTime));
        touple.put(ASSET_DURATION_PARAM, Integer.toString(assetDuration));

        if (params != null && params.size() > 0) {
            touple.putAll(params);
        }

        return makeUrl(session, ISTATS_END_EVENT,
                makeExtendedFieldsFromSession(session, touple));
    }

    /**
     * The message is cut before URL encoding, so the limit counts characters and the encoded text
     * can be longer. A null message skips the cut.
     */
    public URL makeFailUrl(IStatsAvSession session, String errorString,
                           Map<String, String> params) {
        String errStr = errorString;
        if (errStr != null && errStr.length() > MAX_ERROR_MSG_LENGTH) {
            errStr = errStr.substring(0, MAX_ERROR_MSG_LENGTH);
        }

        final Map<String, String> touple = new HashMap<String, String>();
        touple.put(ERROR_PARAM, errStr);
        touple.put(CONNECTION_COUNT_PARAM,
                Integer.toString(session.getConnectionCount()));
        touple.put(BITRATE_KBPS_PARAM,
                Integer.toString(session.getBitrateKbps()));

        if (params != null && params.size() > 0) {
            touple.putAll(params);
        }

        return makeUrl(session, ISTATS_FAIL_EVENT,
                makeExtendedFieldsFromSession(session, touple));
    }

    /**
     * Increments the session's connection count before reading it, so the first open on a new
     * session sends xcc=1 and the third sends 3. The session changes even if the URL is never
     * sent.
     */
    public URL makeOpenConnectionUrl(IStatsAvSession session,
                                     Map<String, String> params) {
        session.incrementConnectionCount();
        Map<String, String> touple = new HashMap<String, String>();
        touple.put(VERSION_PID_PARAM, session.getVersionPid());
        touple.put(CONNECTION_COUNT_PARAM, Integer
                .toString(session.getConnectionCount()));
        if (params != null && params.size() > 0) {
            touple.putAll(params);
        }
        return makeUrl(session, ISTATS_OPEN_CONNECTION,
                makeExtendedFieldsFromSession(session, touple));
    }

    public URL makePauseUrl(IStatsAvSession session, int playlistTime,
                            int assetTime, int currentLocation, Map<String, String> params) {

        Map<String, String> touple = new HashMap<String, String>();
        touple.put(PLAYLIST_TIME_PARAM, Integer.toString(playlistTime));
        touple.put(ASSET_TIME_PARAM, Integer.toString(assetTime));
        touple.put(CURRENT_LOCATION_PARAM, Integer.toString(currentLocation));

        if (params != null && params.size() > 0) {
            touple.putAll(params);
        }

        return makeUrl(session, ISTATS_PAUSE_EVENT,
                makeExtendedFieldsFromSession(session, touple));
    }

    /**
     * Play sends only the base fields, the session's custom parameters and params, and params may
     * be null here.
     */
    public URL makePlayUrl(IStatsAvSession session, Map<String, String> params) {
        return makeUrl(session, ISTATS_PLAY_EVENT,
                makeExtendedFieldsFromSession(session, params));
    }

    public URL makePlayingUrl(IStatsAvSession session, boolean isShowingSubtitles,
                              int playlistTime, int assetTime, int currentLocation, int assetDuration,
                              Map<String, String> params) {
        return makeUrl(session, ISTATS_PLAYING_EVENT,
                makeExtendedFieldsFromSession(session, isShowingSubtitles,
                        playlistTime, assetTime, currentLocation, assetDuration,
                        params));
    }

    public URL makeResumeUrl(IStatsAvSession session, int playlistTime,
                             int assetTime, int currentLocation, Map<String, String> params) {
        Map<String, String> touple = new HashMap<String, String>();
        touple.put(PLAYLIST_TIME_PARAM, Integer.toString(playlistTime));
        touple.put(ASSET_TIME_PARAM, Integer.toString(assetTime));
        touple.put(CURRENT_LOCATION_PARAM, Integer.toString(currentLocation));

        if (params != null && params.size() > 0) {
            touple.putAll(params);
        }

        return makeUrl(session, ISTATS_RESUME_EVENT,
                makeExtendedFieldsFromSession(session, touple));
    }

    /**
     * Sends the scrub's start and end positions in milliseconds, and extra params can overwrite
     * either key.
     */
    public URL makeScrubUrl(IStatsAvSession session, int from, int to,
                            Map<String, String> params) {
        Map<String, String> touple = new HashMap<String, String>();
        touple.put(FROM_TIME_PARAM, Integer.toString(from));
        touple.put(TO_TIME_PARAM, Integer.toString(to));

        if (params != null && params.size() > 0) {
            touple.putAll(params);
        }

        return makeUrl(session, ISTATS_SCRUB_EVENT,
                makeExtendedFieldsFromSession(session, touple));
    }

}
