/*
 * Stand-in for the AT Internet tracker library, which is not served by a registry. Its hits are
 * built from the tracker's config and parameters and handed to the listener's buildDidEnd; none
 * is sent.
 */
package com.atinternet.tracker;

import java.util.LinkedHashMap;

public class RichMedia {

    private final Tracker tracker;
    private final LinkedHashMap<String, Object> hit = new LinkedHashMap<String, Object>();

    RichMedia(Tracker tracker, String type, String label, boolean live, int duration) {
        this.tracker = tracker;
        hit.put("type", type);
        hit.put("m1", label);
        hit.put("live", live);
        hit.put("duration", duration);
    }

    public void setMediaTheme1(String theme) {
        hit.put("theme1", theme);
    }

    public void setMediaTheme2(String theme) {
        hit.put("theme2", theme);
    }

    public void setEmbedded(boolean embedded) {
        hit.put("embedded", embedded);
    }

    public void setMediaLevel2(int level2) {
        hit.put("s2", level2);
    }

    public void sendPlay() {
        send("play");
    }

    public void sendInfo(Boolean buffering) {
        send(buffering ? "buffer" : "info");
    }

    public void sendPause() {
        send("pause");
    }

    public void sendStop() {
        send("stop");
    }

    public void sendMove() {
        send("move");
    }

    private void send(String action) {
        LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>(hit);
        values.put("a", action);
        tracker.buildHit(values);
    }
}
