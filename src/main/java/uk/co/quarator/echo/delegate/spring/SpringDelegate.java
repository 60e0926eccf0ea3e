/*
 * Bridges Echo delegate calls to a SpringStreams measurement sensor through SpringStreamsWrapper,
 * and implements StreamAdapter so that the stream it starts reads position, duration, size and
 * meta back from this object. Setters store the player delegate, media, player name, version and
 * size; avPlayEvent starts a stream only once all five are set. appBackgrounded, avEndEvent and
 * setMedia stop the current stream and clear it, and the next play starts a new one. An integer
 * "debug" config entry above zero turns on logging through the device and makes missing
 * prerequisites throw.
 */
package uk.co.quarator.echo.delegate.spring;

import de.ixravan.mobile.Stream;
import de.ixravan.mobile.StreamAdapter;

import java.util.HashMap;
import java.util.Set;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.device.EchoDeviceDataProvider;
import uk.co.quarator.echo.enumerations.EchoCacheMode;
import uk.co.quarator.echo.enumerations.MediaConsumptionMode;
import uk.co.quarator.echo.enumerations.WindowState;
import uk.co.quarator.echo.interfaces.Delegate;
import uk.co.quarator.echo.interfaces.PlayerDelegate;

public class SpringDelegate implements Delegate, StreamAdapter {
    /**
     * Joined with the media service id to name live streams in getAttributes.
     */
    private static final String STREAM_VALUE_LIVE_PREFIX = "live/";
    private static final String STREAM_VALUE_ONDEMAND = "od";

    /**
     * Starts streams through track; its offline mode is set once in the constructor.
     */
    private SpringStreamsWrapper sensor = null;
    /**
     * The stream being measured, or null; avPlayEvent replaces it, and appBackgrounded, avEndEvent
     * and setMedia stop it and clear it.
     */
    private Stream stream = null;

    /**
     * Supplies the screen size for getMeta and receives the debug log lines.
     */
    private EchoDeviceDataProvider device = null;
    private PlayerDelegate playerDelegate = null;
    private Media media = null;
    private String playerName = null;
    private String playerVersion = null;
    private Dimensions playerSize = null;

    /**
     * Turns on logging through the device and makes missing play prerequisites throw.
     */
    private boolean debug=false;

    private EchoCacheMode cacheMode = null;

    public SpringDelegate(String appName, SpringStreamsWrapper sensor, EchoDeviceDataProvider device, HashMap<String, String> config){
        this.sensor = sensor;
        this.device = device;

        //use offline mode as configured
        sensor.setOfflineMode(Boolean.parseBoolean(config.get("barb.offline")));

        try{
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric value,
            // which leaves debug off; "1" turns it on and "0" leaves it off.
            debug= (Integer.parseInt(config.get("debug"))>0)?true:false;
        } catch (NumberFormatException e){
            //do nothing, debug off
        }

        setCacheMode(EchoCacheMode.fromString(config.get("cache_mode")));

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
        //nothing worth doing
    }

    @Override
    public void setContentLanguage(String language) {
        //nothing worth doing
    }

    @Override
    public void addLabels(HashMap<String, String> labels) {
        //nothing worth doing
    }

    @Override
    public void addLabel(String key, String value) {
        throw new UnsupportedOperationException("EchoClient not expected to call this method");
    }

    @Override
    public void removeLabels(Set<String> keys) {
        //nothing worth doing
    }

    @Override
    public void removeLabel(String key) {
        throw new UnsupportedOperationException("EchoClient not expected to call this method");
    }

    @Override
    public void appForegrounded(HashMap<String, String> eventLabels) {
        //nothing worth doing
    }

    @Override
    public void appBackgrounded(HashMap<String, String> eventLabels) {
        // Leaving the foreground ends the current measurement; a later play starts a new stream.
        if (stream!= null){
            debugLog("Calling stream.stop()");
            stream.stop();

            stream=null;
        }

    }

    @Override
    public void setCounterName(String counterName) {
        //nothing worth doing
    }

    @Override
    public void viewEvent(String counterName, HashMap<String, String> eventLabels) {
        //nothing worth doing
    }

    @Override
    public void userActionEvent(String actionType, String actionName, HashMap<String, String> eventLabels) {
        //nothing worth doing
    }

    @Override
    public void errorEvent(Exception e, HashMap<String, String> eventLabels) {
        //nothing worth doing
    }

    @Override
    public void avPlayEvent(long position, HashMap<String, String> eventLabels) {

        // All five prerequisites must be set before a stream can start; otherwise the play is
        // ignored, or it throws in debug mode with the current values.
        if (isBarbMandatedDataAvailable()){

            // Each play with the required data starts a new stream. An existing stream is stopped
            // before it is replaced.
            if (getCacheMode() != EchoCacheMode.ALL) {
                // Under cache mode ALL no stream is started, and an existing stream is left as it
                // is.
                if (stream != null) {
                    debugLog("Calling stream.stop()");
                    stream.stop();
                }
                // The sensor receives this object as its StreamAdapter, and getAttributes reads
                // the current media.
                stream = sensor.track(this, getAttributes());
            } else
                debugLog("BARB reporting for this stream (in full) disabled due to cache mode");
        }
        else {
            // Without debug, a play that lacks prerequisites is ignored silently.
            if (debug) throw new UnsupportedOperationException("BARB / Spring Pre-Reqs not met. Provide mandatory information or disable BARB analytics." + getBarbMandatedStateString());
        }
    }

    @Override
    public void avPauseEvent(long position, HashMap<String, String> eventLabels) {
        //do nothing
    }

    @Override
    public void avBufferEvent(long position, HashMap<String, String> eventLabels) {
        //do nothing
    }

    @Override
    public void avEndEvent(long position, HashMap<String, String> eventLabels) {
        // The stream is cleared after stopping, so a repeated end event does nothing.
        if (stream!= null){
            debugLog("Calling stream.stop()");
            stream.stop();

            stream=null;
        }

    }

    @Override
    public void avRewindEvent(long position, int rate, HashMap<String, String> eventLabels) {
        //do nothing
    }

    @Override
    public void avFastForwardEvent(long position, int rate, HashMap<String, String> eventLabels) {
        //do nothing
    }

    @Override
    public void avSeekEvent(long position, HashMap<String, String> eventLabels) {
        //do nothing
    }

    @Override
    public void avUserActionEvent(String actionType, String actionName, long position, HashMap<String, String> eventLabels) {
        //do nothing
    }

    //----------------------------------------------------------
    @Override
    public void setPlayerName(String name) {
        // A play prerequisite, and reported to the sensor through getMeta.
        playerName=name;
    }

    @Override
    public void setPlayerVersion(String version) {
        playerVersion=version;
    }
    
    @Override
    public void setPlayerSize(int width, int height) {
        // Read by getWidth and getHeight, and also a play prerequisite.
        playerSize = new Dimensions(width, height);
    }

    @Override
    public void setPlayerDelegate(PlayerDelegate playerDelegate) {
        // Supplies the playhead for getPosition.
        this.playerDelegate=playerDelegate;
    }

    @Override
    public void setPlayerIsPopped(boolean isPopped) {
        //do nothing
    }

    @Override
    public void setPlayerWindowState(WindowState windowState) {
        //do nothing
    }

    @Override
    public void setPlayerVolume(int volume) {
        //do nothing
    }

    @Override
    public void setPlayerIsSubtitled(boolean isSubtitled) {
        //do nothing
    }

    //----------------------------------------------------------
    @Override
    public void setMedia(Media media) {
        // Replacing the media stops the running stream because its attributes came from the
        // previous media; the next play starts a stream for the new media.
        this.media=media;

        if (stream!= null){
            debugLog("Calling stream.stop()");
            stream.stop();

            stream=null;
        }

    }

    @Override
    public void setMediaLength(long length) {
        // Changes the stored Media object itself, so getDuration sees the new length; setMedia
        // must have been called first.
        media.setLength(length);
    }

    @Override
    public void setMediaBitrate(int bitrate) {
        //do nothing
    }

    //----------------------------------------------------------

    public static HashMap<String,String> getDefaultConfig(){
        // BARB is off and offline mode is on by default; the default site code is non-blank, so
        // validateConfig accepts these defaults.
        HashMap<String,String> defaults = new HashMap<String, String>();
        defaults.put("barb.enabled", "false");
        defaults.put("barb.site", "YOUR_SITE_CODE");
        defaults.put("barb.offline", "true");
        return defaults;
    }


    /*
            An invalid configuration is reported by an exception when running in debug; otherwise
            it is only reported through the return value, so the application won't crash.
     */
    public static boolean validateConfig(HashMap<String,String> config, boolean debug){

        boolean valid = true;

        String enabled = config.get("barb.enabled");
        // As in the RUM check, the flag must be exactly "true" or "false", and the site code is
        // checked even when the flag is "false".
        if ("true".equals(enabled) || "false".equals(enabled)) {
                String siteCode = config.get("barb.site");
                if (siteCode == null || siteCode.trim().length() == 0){
                    raiseException(debug, "Invalid configuration for EchoConfigKeys.BARB_SITE_CODE: '" + siteCode + "'");
                    valid = false;
                }
        } else {
            raiseException(debug, "Barb enabled flag must be 'true' or 'false'. Not valid: '" + enabled + "'");
            valid = false;
        }

        return valid;
    }


    private static void raiseException(boolean debug, String detailMessage){
        if (debug) throw new IllegalArgumentException(detailMessage);
    }


    @Override
    public int getPosition() {
        // Turns the player's millisecond position into whole seconds by truncating division, so
        // 61999 ms gives 61; it needs setPlayerDelegate, which avPlayEvent checks before any
        // stream exists.
        long millis=playerDelegate.getPosition();
        int secs = (int)(millis/1000);
        debugLog("Playhead queried (at "+millis+"). Response: "+secs);
        return secs;
    }


    protected boolean isBarbMandatedDataAvailable(){
        // Each of the five must be non-null; a single missing one makes the result false.
        boolean enabled = true;
        if (playerDelegate == null) enabled=false;
        if (media == null) enabled=false;
        if (playerName == null) enabled=false;
        if (playerVersion == null) enabled=false;
        if (playerSize == null) enabled=false;

        return enabled;
    }

    /**
     * Lists the five values in the debug exception, so a missing one shows as null.
     */
    private String getBarbMandatedStateString(){
        return "[PlayerDelegate: "+playerDelegate+", Media: "+media +
                ", PlayerName: "+playerName + ", PlayerVersion: "+playerVersion + ", PlayerSize: "+playerSize+"]";
    }

    //---------------------------------

    @Override
    public int getDuration() {
        // The media length in milliseconds is truncated to whole seconds, so 5400500 gives 5400;
        // setMedia must have been called first.
        int secs = (int)(media.getLength()/1000);
        debugLog("Media duration queried: "+secs);
        return secs;
    }

    @Override
    public int getWidth() {
        int width = playerSize.width;
        debugLog("Player width queried: "+width);
        return width;
    }

    @Override
    public int getHeight() {
        // Reads the heigth field as it is spelled in Dimensions.
        int height = playerSize.heigth;
        debugLog("Player height queried: "+height);
        return height;
    }

    @Override
    public Meta getMeta() {
        // The returned object reads playerName, playerVersion and the device screen size on each
        // call, so later setter calls are seen through it.
        return new Meta(){

            @Override
            public int getScreenWidth() {
                int width = device.getScreenWidth();
                debugLog("Meta screen width queried: "+width);
                return width;
            }

            @Override
            public int getScreenHeight() {
                int height = device.getScreenHeight();
                debugLog("Meta screen height queried: "+height);
                return height;
            }

            @Override
            public String getPlayerName() {
                String name = playerName;
                debugLog("Meta player name queried: "+name);
                return name;
            }

            @Override
            public String getPlayerVersion() {
                String version = playerVersion;
                debugLog("Meta player version queried: "+version);
                return version;
            }
        };
    }


    private HashMap<String,Object> getAttributes(){

        HashMap<String, Object> attribs = new HashMap<String,Object>();

        // Any consumption mode other than ON_DEMAND is treated as live and keyed by service id, so
        // a service id "abc" gives "live/abc"; on-demand media gives "od".
        if (media.getConsumptionMode() == MediaConsumptionMode.ON_DEMAND) {
            attribs.put("stream", STREAM_VALUE_ONDEMAND);
        } else {
            attribs.put("stream", STREAM_VALUE_LIVE_PREFIX +media.getServiceId());
        }
        // "cq" carries the content id for both live and on-demand media.
        attribs.put("cq", media.getContentId());

        if (debug) debugLog("Attributes provided: "+ attribs.toString());

        return attribs;

    }

    private void debugLog(String s){
        // Each line is tagged with the calling thread's name; nothing is logged unless debug is
        // on.
        if (debug) device.debugLog("Spring_Interaction", "["+Thread.currentThread().getName()+"] " +s);
    }



}
