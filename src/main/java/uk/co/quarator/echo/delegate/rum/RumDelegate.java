/*
 * Turns Echo analytics calls into RumEvent objects and hands them to an Outbox. Each event is
 * built by createRumEvent, which stamps it with a time and session id from the SessionTracker and
 * attaches persistent, then per-event, user labels. Standard labels (counter name, trace) are then
 * added, and for AV events also the media details from the shared RumDataHelper, before
 * submitEvent lets the cache mode decide whether the event enters the outbox. setMedia,
 * setCounterName and the label calls change state that later events read, so they must come before
 * the events meant to carry it.
 */
package uk.co.quarator.echo.delegate.rum;

import java.util.HashMap;
import java.util.Set;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.device.EchoDeviceDataProvider;
import uk.co.quarator.echo.enumerations.EchoCacheMode;
import uk.co.quarator.echo.enumerations.MediaConsumptionMode;
import uk.co.quarator.echo.enumerations.WindowState;
import uk.co.quarator.echo.interfaces.Delegate;
import uk.co.quarator.echo.interfaces.PlayerDelegate;
import uk.co.quarator.rum.Outbox;
import uk.co.quarator.rum.RumEvent;

public class RumDelegate implements Delegate{

    /**
     * Labels added through addLabels and kept until removeLabels; createRumEvent attaches them to
     * every event before that event's own labels.
     */
    private HashMap<String, String> userPersistentLabels = new HashMap<String, String>();

    /**
     * Read by addStandardEventLabels and addAVEventLabels; its fields stay null until set, so
     * early events carry null values for them.
     */
    private RumDataHelper rumData = new RumDataHelper();

    /**
     * Read by submitEvent for every event; set from the "cache_mode" config entry at construction
     * and replaceable through setCacheMode.
     */
    private EchoCacheMode cacheMode = null;

    private String browserId; //initialised from the "device_id" config entry
    private SessionTracker st;
    private String appName;
    private Outbox outbox;

    public RumDelegate(String appName, EchoDeviceDataProvider device, Outbox outbox, HashMap<String, String> config){
        // The same device id goes to SessionTracker, so each session id ends with it, and is sent
        // as the browser id on every event.
        this.browserId =  config.get("device_id");
        st = new SessionTracker(browserId);

        this.appName = appName;
        this.outbox = outbox;

        // trace stays null unless the config has a "trace" key; once set, addStandardEventLabels
        // adds it to every event.
        if (config.containsKey("trace"))
            rumData.trace=config.get("trace");

        setCacheMode(EchoCacheMode.fromString(config.get("cache_mode")));
    }


    /**
     * Single exit for built events: the current cache mode and whether the event is audio/video
     * decide whether it is added to the outbox.
     */
    protected void submitEvent(RumEvent e, boolean isAVEvent){

        switch(cacheMode){
        case OFFLINE: outbox.add(e); break;
        case NON_AV: if (isAVEvent) outbox.add(e); else break;
        case ALL: break;
        }

    }

    @Override
    public void setCacheMode(EchoCacheMode mode) {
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
    }

    @Override
    public void addLabels(HashMap<String, String> labels) {
        // HashMap.putAll overwrites, so a later value replaces an earlier one for the same key.
        userPersistentLabels.putAll(labels);
    }

    @Override
    public void addLabel(String key, String value) {
        // Only the map-based addLabels is supported; the single-label form throws.
        throw new UnsupportedOperationException("EchoClient not expected to call this method");
    }

    @Override
    public void removeLabels(Set<String> keys) {
        // Keys that are not present are ignored by HashMap.remove.
        for (String s: keys){
            userPersistentLabels.remove(s);
        }
    }

    @Override
    public void removeLabel(String key) {
        throw new UnsupportedOperationException("EchoClient not expected to call this method");
    }

    @Override
    public void appForegrounded(HashMap<String, String> userEventLabels) {

    }

    @Override
    public void appBackgrounded(HashMap<String, String> userEventLabels) {

    }

    @Override
    public void setCounterName(String counterName) {
        // Stored for later events without producing an event itself.
        rumData.counterName = counterName;
    }

    @Override
    public void viewEvent(String counterName, HashMap<String, String> userEventLabels) {
        // The counter name is kept in rumData, so later user action, error and AV events also
        // carry it under "cn".
        rumData.counterName = counterName;
        RumEvent e = createRumEvent(RumEventType.VIEW, userEventLabels);
        addStandardEventLabels(e);

        submitEvent(e,false);
    }

    @Override
    public void userActionEvent(String actionType, String actionName, HashMap<String, String> userEventLabels) {
        RumEvent e = createRumEvent(RumEventType.USER_ACTION, userEventLabels);
        addStandardEventLabels(e);
        e.addRumLabel("uat", actionType)
            .addRumLabel("uan", actionName);

        submitEvent(e,false);
    }

    @Override
    public void errorEvent(Exception err, HashMap<String, String> userEventLabels) {
        // Only the top stack frame supplies the file and line labels.
        StackTraceElement ste = err.getStackTrace()[0];
        RumEvent e = createRumEvent(RumEventType.ERROR, userEventLabels);
        addStandardEventLabels(e);
        e.addRumLabel("m",err.getMessage())
            .addRumLabel("file", ste.getFileName())
            .addRumLabel("line", ste.getLineNumber());

        submitEvent(e,false);
    }


    @Override
    public void avPlayEvent(long position, HashMap<String, String> userEventLabels) {
        RumEvent e = createRumEvent(RumEventType.AV_PLAY, userEventLabels);
        // AV events get the standard labels plus the playhead position and the media details last
        // stored by setMedia, setMediaLength or setMediaBitrate.
        addAVEventLabels(e,position);

        submitEvent(e,true);
    }

    @Override
    public void avPauseEvent(long position, HashMap<String, String> userEventLabels) {
        RumEvent e = createRumEvent(RumEventType.AV_PAUSE, userEventLabels);
        addAVEventLabels(e,position);

        submitEvent(e,true);
    }

    @Override
    public void avBufferEvent(long position, HashMap<String, String> eventLabels) {
    }

    @Override
    public void avEndEvent(final long position, HashMap<String, String> userEventLabels) {
        RumEvent e = createRumEvent(RumEventType.AV_END, userEventLabels);
        addAVEventLabels(e, position);

        submitEvent(e,true);
    }

    @Override
    public void avRewindEvent(final long position, final int rate, HashMap<String, String> eventLabels) {
        RumEvent e = createRumEvent(RumEventType.AV_REWIND, eventLabels);
        addAVEventLabels(e, position);

        submitEvent(e,true);
    }

    @Override
    public void avFastForwardEvent(final long position, final int rate, HashMap<String, String> eventLabels) {
        RumEvent e = createRumEvent(RumEventType.AV_FAST_FORWARD, eventLabels);
        addAVEventLabels(e, position);

        submitEvent(e,true);
    }

    @Override
    public void avSeekEvent(final long position, HashMap<String, String> eventLabels) {
        RumEvent e = createRumEvent(RumEventType.AV_SEEK, eventLabels);
        addAVEventLabels(e, position);

        submitEvent(e,true);
    }

    @Override
    public void avUserActionEvent(String actionType, String actionName, long position, HashMap<String, String> userEventLabels) {
        RumEvent e = createRumEvent(RumEventType.AV_USER_ACTION, userEventLabels);
        addAVEventLabels(e, position);
        e.addRumLabel("uat", actionType)
            .addRumLabel("uan", actionName);

        submitEvent(e,true);
    }

    @Override
    public void setPlayerName(String name) {
    }

    @Override
    public void setPlayerVersion(String version) {
    }

    @Override
    public void setPlayerSize(int width, int height) {
    }

    @Override
    public void setPlayerDelegate(PlayerDelegate playerDelegate) {
    }

    @Override
    public void setPlayerIsPopped(boolean isPopped) {
    }

    @Override
    public void setPlayerWindowState(WindowState windowState) {
    }

    @Override
    public void setPlayerVolume(int volume) {
    }

    @Override
    public void setPlayerIsSubtitled(boolean isSubtitled) {
    }

    @Override
    public void setMedia(Media media) {
        // The media values are read once here; a later change to the Media object is not seen
        // until setMedia is called again.
        rumData.mediaContentId = media.getContentId();
        rumData.mediaAVType = media.getAvType().toString();
        // Any consumption mode other than ON_DEMAND is recorded as false.
        rumData.mediaIsOnDemand =  media.getConsumptionMode() == MediaConsumptionMode.ON_DEMAND;
        rumData.mediaRetrievalType = media.getRetrievalType().toString();
        rumData.mediaLength = media.getLength();
        // A bitrate of zero or less is stored as null, so a bitrate of 0 sends a null "br" label
        // rather than 0.
        rumData.mediaBitrate = (media.getBitrate() > 0)? media.getBitrate(): null;
        rumData.mediaCDN = media.getCDN();
    }

    @Override
    public void setMediaLength(long length) {
        // Replaces only the length; the other media fields keep their setMedia values.
        rumData.mediaLength = length;
    }

    @Override
    public void setMediaBitrate(int bitrate) {
        rumData.mediaBitrate=bitrate;
    }

    /**
     * validateConfig accepts these defaults: the enabled flag is "true" and the URL is non-blank.
     */
    public static HashMap<String,String> getDefaultConfig(){
        HashMap<String,String> defaults = new HashMap<String, String>();
        defaults.put("rum.enabled", "true");
        defaults.put("rum.url", "http://ingest.rum.example");
        return defaults;
    }


    public static boolean validateConfig(HashMap<String,String> config, boolean debug){

        boolean valid = true;

        String enabled = config.get("rum.enabled");
        // The flag must be exactly lowercase "true" or "false", so "TRUE" or a missing key fails;
        // the URL is checked in both cases, so a disabled configuration still needs a non-blank
        // "rum.url".
        if ("true".equals(enabled) || "false".equals(enabled)) {
                String url = config.get("rum.url");
                // After trim, a URL of only spaces counts as missing.
                if (url == null || url.trim().length() == 0){
                    raiseException(debug, "Invalid configuration for EchoConfigKeys.RUM_URL: '" + url + "'");
                    valid = false;
                }
        } else {
            raiseException(debug, "Rum enabled flag must be 'true' or 'false'. Not valid: '" + enabled + "'");
            valid = false;
        }

        return valid;
    }



    /**
     * In debug the first problem found throws IllegalArgumentException; otherwise the message is
     * dropped and only the false return reports it.
     */
    private static void raiseException(boolean debug, String detailMessage){
        if (debug) throw new IllegalArgumentException(detailMessage);
    }


    private RumEvent createRumEvent(RumEventType type, HashMap<String, String> userEventLabels){
        // The timestamp and the session id come from one sessionizeEvent call, so both rest on the
        // same clock reading.
        SessionTracker.EventSessionData esd = st.sessionizeEvent();
        RumEvent e = new RumEvent(esd.eventTs, appName, type.toString(), browserId, esd.sessionId);
        // Persistent labels are added before the event's own labels.
        e.addUserLabels(userPersistentLabels);
        e.addUserLabels(userEventLabels);

        return e;
    }

    private void addStandardEventLabels(RumEvent e){
        // Every event type built here gets these two labels, with null values while they are
        // unset.
        e.addRumLabel("cn", rumData.counterName)
            .addRumLabel("trace", rumData.trace);
    }


    private void addAVEventLabels(final RumEvent e, final long playheadPosition){
        addStandardEventLabels(e);

        e.addRumLabel("pos", playheadPosition)
                .addRumLabel("pid", rumData.mediaContentId)
                .addRumLabel("mt", rumData.mediaAVType)
                .addRumLabel("od", rumData.mediaIsOnDemand)
                .addRumLabel("ret", rumData.mediaRetrievalType)
                .addRumLabel("len", rumData.mediaLength)
                .addRumLabel("br", rumData.mediaBitrate)
                .addRumLabel("cdn", rumData.mediaCDN);
    }


}
