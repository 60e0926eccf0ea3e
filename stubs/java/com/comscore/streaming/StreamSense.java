/*
 * Stand-in for comScore's StreamSense streaming analytics library, which is not served by a
 * registry. It keeps the labels, clip and playback state that Echo's comScore delegate hands it,
 * and reports nothing.
 */
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

public class StreamSense {

    private static final String VERSION = "5.0";

    private final HashMap<String, String> labels = new HashMap<String, String>();
    private HashMap<String, String> clip = new HashMap<String, String>();
    private String state = "idle";
    private long position;

    public String getVersion() {
        return VERSION;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels.putAll(labels);
    }

    public void setClip(Map<String, String> clip) {
        this.clip = new HashMap<String, String>(clip);
    }

    /**
     * The labels passed with an event are dropped; only the event name and position are kept.
     */
    public void notifyEvent(String event, long position, Map<String, String> labels) {
        this.state = event;
        this.position = position;
    }
}
