/*
 * Stand-in for the AT Internet tracker library, which is not served by a registry. Its hits are
 * built from the tracker's config and parameters and handed to the listener's buildDidEnd; none
 * is sent.
 */
package com.atinternet.tracker;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final HashMap<String, Object> config;
    private final HashMap<String, String> params = new HashMap<String, String>();
    private TrackerListener listener;
    private String identifiedVisitor;

    Tracker(HashMap<String, Object> config) {
        this.config = new HashMap<String, Object>(config);
    }

    public interface SetConfigCallback {
        void setConfigEnd();
    }

    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    public void setHashUserIdEnabled(boolean enabled, SetConfigCallback callback, boolean sync) {
        setConfig("hashUserId", enabled, callback);
    }

    public void setSiteId(int siteId, SetConfigCallback callback) {
        setConfig("site", siteId, callback);
    }

    public void setDomain(String domain, SetConfigCallback callback) {
        setConfig("domain", domain, callback);
    }

    public void setLog(String log, SetConfigCallback callback) {
        setConfig("log", log, callback);
    }

    public void setSecuredLog(String log, SetConfigCallback callback) {
        setConfig("logSSL", log, callback);
    }

    private synchronized void setConfig(String key, Object value, SetConfigCallback callback) {
        config.put(key, value);
        if (callback != null) {
            callback.setConfigEnd();
        }
    }

    /**
     * The options are ignored, so every parameter is added to all later hits, unlike the library,
     * where a parameter not marked persistent goes with the next hit only.
     */
    public synchronized void setParam(String key, String value, ParamOption options) {
        params.put(key, value);
    }

    public Screens Screens() {
        return new Screens();
    }

    public Players Players() {
        return new Players();
    }

    public IdentifiedVisitor IdentifiedVisitor() {
        return new IdentifiedVisitor();
    }

    /**
     * "https://logSSL.domain/pixelPath?s=site", then the persistent parameters, the identified
     * visitor and the hit's own values.
     */
    synchronized void buildHit(Map<String, ?> hit) {
        StringBuilder url = new StringBuilder("https://").append(config.get("logSSL")).append('.').append(config.get("domain"))
                .append(config.get("pixelPath")).append("?s=").append(config.get("site"));
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append('&').append(param.getKey()).append('=').append(param.getValue());
        }
        if (identifiedVisitor != null) {
            url.append("&an=").append(identifiedVisitor);
        }
        for (Map.Entry<String, ?> value : hit.entrySet()) {
            url.append('&').append(value.getKey()).append('=').append(value.getValue());
        }
        if (listener != null) {
            listener.buildDidEnd(TrackerListener.HitStatus.Success, url.toString());
        }
    }

    public class Screens {
        public Screen add(String name) {
            return new Screen(Tracker.this, name);
        }
    }

    public class Players {
        public MediaPlayer add() {
            return new MediaPlayer(Tracker.this);
        }
    }

    public class IdentifiedVisitor {
        public void set(String visitorId) {
            synchronized (Tracker.this) {
                identifiedVisitor = visitorId;
            }
        }

        public void unset() {
            synchronized (Tracker.this) {
                identifiedVisitor = null;
            }
        }
    }
}
