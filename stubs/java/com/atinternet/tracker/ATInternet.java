/*
 * Stand-in for the AT Internet tracker library, which is not served by a registry. Its hits are
 * built from the tracker's config and parameters and handed to the listener's buildDidEnd; none
 * is sent.
 */
package com.atinternet.tracker;

import java.util.HashMap;

public class ATInternet {

    private static ATInternet instance;

    private final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

    public static synchronized ATInternet getInstance() {
        if (instance == null) {
            instance = new ATInternet();
        }
        return instance;
    }

    /**
     * The tracker of that name, made with the config on first use.
     */
    public synchronized Tracker getTracker(String name, HashMap<String, Object> config) {
        Tracker tracker = trackers.get(name);
        if (tracker == null) {
            tracker = new Tracker(config);
            trackers.put(name, tracker);
        }
        return tracker;
    }
}
