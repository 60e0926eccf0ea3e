/*
 * Forwards each old-style call straight to the matching EchoTracker method with its arguments
 * unchanged, adding no state of its own; only the seek event is reshaped.
 */
package uk.co.quarator.echo;

import android.content.Context;

import java.util.HashMap;

import uk.co.quarator.echo.enumerations.ApplicationType;

/**
 * The Echo client under its earlier API names: an EchoTracker with no initial session, whose
 * view, action, app state and AV calls are the tracker's own under those names.
 */
public class EchoClient extends EchoTracker {

    public EchoClient(String appName, ApplicationType appType, String startCounterName, Context context, HashMap<String, String> config) {
        super(appName, appType, startCounterName, context, config, null);
    }

    public static HashMap<String, String> getDefaultConfig() {
        return defaultConfig();
    }

    /**
     * The counter name and labels, even a null map, reach the tracker as given.
     */
    public void viewEvent(String counterName, HashMap<String, String> labels) {
        onViewEvent(counterName, labels);
    }

    public void userActionEvent(String actionType, String actionName, HashMap<String, String> labels) {
        onUserActionEvent(actionType, actionName, labels);
    }

    public void appForegrounded(HashMap<String, String> labels) {
        onForeground(labels);
    }

    public void appBackgrounded(HashMap<String, String> labels) {
        onBackground(labels);
    }

    public void setMedia(Media media) {
        setMedia2(media);
    }

    public void avPlayEvent(long position, HashMap<String, String> labels) {
        onPlay(position, labels);
    }

    public void avPauseEvent(long position, HashMap<String, String> labels) {
        onPause(position, labels);
    }

    public void avBufferEvent(long position, HashMap<String, String> labels) {
        onBuffer(position, labels);
    }

    public void avEndEvent(long position, HashMap<String, String> labels) {
        // The end of AV playback is reported as the tracker's stop.
        onStop(position, labels);
    }

    /**
     * A seek has no call of its own in the tracker: it goes out as the AV event "seek".
     */
    public void avSeekEvent(long position, HashMap<String, String> labels) {
        onEventWithPosition("seek", null, position, labels);
    }
}
