/*
 * Feeds Echo's delegate calls into two comScore channels. The constructor rejects StreamSense
 * below major version 5, builds the persistent labels from app details and config, and points the
 * application tag at the configured URL. Application events merge the persistent labels, the
 * current counter name, the event name and then the event's own labels, and go to the tag. AV
 * events merge the current clip labels with the event's labels and go to StreamSense.
 * Persistent-label setters change the shared map and push it to StreamSense again, and setMedia()
 * replaces the clip labels.
 */
package uk.co.quarator.echo.delegate.comscore;

import android.content.Context;

import com.comscore.streaming.StreamSense;

import java.util.HashMap;
import java.util.Set;

import uk.co.quarator.echo.EchoLabelKeys;
import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.device.EchoDeviceDataProvider;
import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.enumerations.EchoCacheMode;
import uk.co.quarator.echo.enumerations.MediaConsumptionMode;
import uk.co.quarator.echo.enumerations.WindowState;
import uk.co.quarator.echo.interfaces.Delegate;
import uk.co.quarator.echo.interfaces.PlayerDelegate;

/**
 * Delegate that reports to comScore: views, user actions and app state go out through the
 * application tag, with the persistent labels and the current counter name; AV events and the
 * current clip go to StreamSense. Labels given with an event take precedence over persistent ones.
 */
public class ComScoreDelegate implements Delegate {

    /**
     * Example: version "5.2.1" parses to 5 and is accepted; "4.9" gives 4 and throws
     * UnsupportedComscoreVersion.
     */
    static final int SUPPORTED_STREAMSENSE_MAJOR_VERSION = 5;

    private final StreamSense streamSense;
    private final CSAppTag appTag;
    /**
     * Read by every application event at send time, and handed to StreamSense through setLabels.
     */
    private final HashMap<String, String> persistentLabels = new HashMap<String, String>();
    /**
     * Labels of the current clip: rebuilt by setMedia(), topped up by length and bitrate, and sent
     * as a merged copy with every AV event.
     */
    private final HashMap<String, String> clipLabels = new HashMap<String, String>();
    /**
     * Changed by setCounterName() and by each viewEvent(), so later app events carry the last
     * view's name.
     */
    private String counterName;
    private EchoCacheMode cacheMode = null;

    /**
     * The version check throws before any field is set, so an unsupported version leaves no partly
     * built delegate.
     */
    public ComScoreDelegate(String appName, ApplicationType appType, String startCounterName, Context context,
                            EchoDeviceDataProvider device, StreamSense streamSense, CSAppTag appTag, HashMap<String, String> config) {
        String version = streamSense.getVersion();
        if (majorVersion(version) < SUPPORTED_STREAMSENSE_MAJOR_VERSION) {
            throw new UnsupportedComscoreVersion("comScore StreamSense " + version + " is not supported");
        }
        this.streamSense = streamSense;
        this.appTag = appTag;
        this.counterName = startCounterName;

        // Values missing from config are stored as null, and CSAppTag leaves them out of each hit
        // because it skips null values.
        persistentLabels.put(EchoLabelKeys.SCORECARD_DOMAIN_SITE, config.get("comscore.site"));
        persistentLabels.put(EchoLabelKeys.BBC_APPLICATION_NAME, appName);
        persistentLabels.put(EchoLabelKeys.BBC_APPLICATION_TYPE, appType == null ? null : appType.toString());
        persistentLabels.put(EchoLabelKeys.MEASUREMENT_LIB_NAME, config.get("ml_name"));
        persistentLabels.put(EchoLabelKeys.MEASUREMENT_LIB_VERSION, config.get("ml_version"));
        persistentLabels.put(EchoLabelKeys.ECHO_TRACE, config.get("trace"));

        appTag.setUrl(config.get("comscore.url"));
        streamSense.setLabels(persistentLabels);
        // The parsed mode is only stored here.
        setCacheMode(EchoCacheMode.fromString(config.get("cache_mode")));
    }

    /**
     * The number before the first dot; 0 when there is none.
     */
    private static int majorVersion(String version) {
        // Example: "5.1" gives 5, while "abc" or null gives 0, because any runtime exception
        // during split or parse is caught.
        try {
            return Integer.parseInt(version.split("\\.")[0].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static HashMap<String, String> getDefaultConfig() {
        HashMap<String, String> defaults = new HashMap<String, String>();
        defaults.put("comscore.enabled", "true");
        defaults.put("comscore.site", "test");
        return defaults;
    }

    /**
     * Like the other delegates: the enabled flag must be "true" or "false", and the site must be
     * given. Problems throw in debug mode and are otherwise only returned.
     */
    public static boolean validateConfig(HashMap<String, String> config, boolean debug) {
        // Checks stop at the first failure, so a bad flag hides a missing site; a missing key
        // reads as null and fails the flag check.
        String enabled = config.get("comscore.enabled");
        if (!"true".equals(enabled) && !"false".equals(enabled)) {
            raiseException(debug, "comScore enabled flag must be 'true' or 'false'. Not valid: '" + enabled + "'");
            return false;
        }
        String site = config.get("comscore.site");
        if (site == null || site.trim().length() == 0) {
            raiseException(debug, "Invalid configuration for EchoConfigKeys.CS_SITE: '" + site + "'");
            return false;
        }
        return true;
    }

    private static void raiseException(boolean debug, String detailMessage) {
        if (debug) throw new IllegalArgumentException(detailMessage);
    }

    private void sendAppEvent(String eventName, HashMap<String, String> eventLabels) {
        // Copied first, so event labels override persistent ones for this hit only and never enter
        // the shared map.
        HashMap<String, String> labels = new HashMap<String, String>(persistentLabels);
        labels.put(EchoLabelKeys.BBC_COUNTER_NAME, counterName);
        labels.put(EchoLabelKeys.ECHO_EVENT_NAME, eventName);
        if (eventLabels != null) {
            labels.putAll(eventLabels);
        }
        appTag.send(labels);
    }

    private void notifyStream(String eventName, long position, HashMap<String, String> eventLabels) {
        // The same copy-then-merge as app events, leaving clipLabels untouched by event labels.
        HashMap<String, String> labels = new HashMap<String, String>(clipLabels);
        if (eventLabels != null) {
            labels.putAll(eventLabels);
        }
        streamSense.notifyEvent(eventName, position, labels);
    }

    private void setPersistentLabel(String key, String value) {
        // The whole map is pushed again after each change.
        persistentLabels.put(key, value);
        streamSense.setLabels(persistentLabels);
    }

    @Override
    public void setCacheMode(EchoCacheMode mode) {
        // Only stored; flushCache does nothing, so the mode does not change delivery here.
        cacheMode = mode;
    }

    @Override
    public EchoCacheMode getCacheMode() {
        return cacheMode;
    }

    @Override
    public void flushCache() {
    }

    @Override
    public void setContentLanguage(String language) {
        setPersistentLabel(EchoLabelKeys.LANGUAGE, language);
    }

    @Override
    public void addLabels(HashMap<String, String> labels) {
        // Given labels overwrite existing keys before the map is pushed.
        persistentLabels.putAll(labels);
        streamSense.setLabels(persistentLabels);
    }

    @Override
    public void addLabel(String key, String value) {
        // Single-label add and remove throw; labels change here only through the map methods and
        // the player and language setters.
        throw new UnsupportedOperationException("EchoClient not expected to call this method");
    }

    @Override
    public void removeLabels(Set<String> keys) {
        for (String key : keys) {
            persistentLabels.remove(key);
        }
    }

    @Override
    public void removeLabel(String key) {
        throw new UnsupportedOperationException("EchoClient not expected to call this method");
    }

    @Override
    public void appForegrounded(HashMap<String, String> labels) {
        sendAppEvent("app_foregrounded", labels);
    }

    @Override
    public void appBackgrounded(HashMap<String, String> labels) {
        sendAppEvent("app_backgrounded", labels);
    }

    @Override
    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    @Override
    public void viewEvent(String counterName, HashMap<String, String> labels) {
        // The counter name is stored before sending, so both this view hit and every later app
        // event carry it.
        this.counterName = counterName;
        sendAppEvent("view", labels);
    }

    @Override
    public void userActionEvent(String actionType, String actionName, HashMap<String, String> labels) {
        HashMap<String, String> actionLabels = new HashMap<String, String>();
        // Action type and name are put first, so same-named keys in the caller's labels override
        // them.
        actionLabels.put(EchoLabelKeys.USER_ACTION_TYPE, actionType);
        actionLabels.put(EchoLabelKeys.USER_ACTION_NAME, actionName);
        if (labels != null) {
            actionLabels.putAll(labels);
        }
        sendAppEvent("user_action", actionLabels);
    }

    @Override
    public void errorEvent(Exception e, HashMap<String, String> labels) {
        //nothing worth doing
    }

    @Override
    public void avPlayEvent(long position, HashMap<String, String> labels) {
        notifyStream("play", position, labels);
    }

    @Override
    public void avPauseEvent(long position, HashMap<String, String> labels) {
        notifyStream("pause", position, labels);
    }

    @Override
    public void avBufferEvent(long position, HashMap<String, String> labels) {
        notifyStream("buffer", position, labels);
    }

    @Override
    public void avEndEvent(long position, HashMap<String, String> labels) {
        notifyStream("end", position, labels);
    }

    /**
     * Rewind, fast forward and seek all reach StreamSense as "seek"; the rate is not sent.
     */
    @Override
    public void avRewindEvent(long position, int rate, HashMap<String, String> labels) {
        notifyStream("seek", position, labels);
    }

    @Override
    public void avFastForwardEvent(long position, int rate, HashMap<String, String> labels) {
        notifyStream("seek", position, labels);
    }

    @Override
    public void avSeekEvent(long position, HashMap<String, String> labels) {
        notifyStream("seek", position, labels);
    }

    @Override
    public void avUserActionEvent(String actionType, String actionName, long position, HashMap<String, String> labels) {
        HashMap<String, String> actionLabels = new HashMap<String, String>();
        // Unlike userActionEvent(), the action type goes under the StreamSense custom event key.
        actionLabels.put(EchoLabelKeys.STREAMSENSE_CUSTOM_EVENT_TYPE, actionType);
        actionLabels.put(EchoLabelKeys.USER_ACTION_NAME, actionName);
        if (labels != null) {
            actionLabels.putAll(labels);
        }
        notifyStream("custom", position, actionLabels);
    }

    @Override
    public void setPlayerName(String name) {
        setPersistentLabel(EchoLabelKeys.PLAYER_NAME, name);
    }

    @Override
    public void setPlayerVersion(String version) {
        setPersistentLabel(EchoLabelKeys.PLAYER_VERSION, version);
    }

    @Override
    public void setPlayerSize(int width, int height) {
    }

    @Override
    public void setPlayerDelegate(PlayerDelegate playerDelegate) {
    }

    @Override
    public void setPlayerIsPopped(boolean isPopped) {
        // Booleans go out as "1" or "0".
        setPersistentLabel(EchoLabelKeys.PLAYER_POPPED, isPopped ? "1" : "0");
    }

    @Override
    public void setPlayerWindowState(WindowState windowState) {
        setPersistentLabel(EchoLabelKeys.PLAYER_WINDOW_STATE, windowState.getCSString());
    }

    @Override
    public void setPlayerVolume(int volume) {
        setPersistentLabel(EchoLabelKeys.PLAYER_VOLUME, Integer.toString(volume));
    }

    @Override
    public void setPlayerIsSubtitled(boolean isSubtitled) {
        setPersistentLabel(EchoLabelKeys.PLAYER_SUBTITLED, isSubtitled ? "1" : "0");
    }

    /**
     * The clip labels: content, version and service ids, live flag, retrieval type and length.
     */
    @Override
    public void setMedia(Media media) {
        // LIVE sets the live flag to "1"; any other mode, or null, gives "0".
        boolean live = media.getConsumptionMode() == MediaConsumptionMode.LIVE;
        // Cleared first, so labels of the previous clip, bitrate included, do not carry over.
        clipLabels.clear();
        clipLabels.put(EchoLabelKeys.MEDIA_PID, media.getContentId());
        clipLabels.put(EchoLabelKeys.MEDIA_VERSION_ID, media.getVersionId());
        clipLabels.put(EchoLabelKeys.MEDIA_SERVICE_ID, media.getServiceId());
        clipLabels.put(EchoLabelKeys.MEDIA_IS_LIVE, live ? "1" : "0");
        clipLabels.put(EchoLabelKeys.MEDIA_RETRIEVAL_TYPE, media.getRetrievalType() == null ? null : media.getRetrievalType().toString());
        clipLabels.put(EchoLabelKeys.MEDIA_LENGTH, Long.toString(media.getLength()));
        streamSense.setClip(clipLabels);
    }

    @Override
    public void setMediaLength(long length) {
        // Updates the current clip in place and resends it; before any setMedia(), this makes a
        // clip holding only the length.
        clipLabels.put(EchoLabelKeys.MEDIA_LENGTH, Long.toString(length));
        streamSense.setClip(clipLabels);
    }

    @Override
    public void setMediaBitrate(int bitrate) {
        // Kept until the next setMedia() clears it.
        clipLabels.put(EchoLabelKeys.MEDIA_BITRATE, Integer.toString(bitrate));
        streamSense.setClip(clipLabels);
    }
}
