/*
 * Shared base for configured endpoints. It holds a URL template, optional timing, retry and cache
 * settings, and name/value params; each is left null when the configuration omits it. Subclasses
 * read getUrl, replace placeholders in it, and wrap the result in an Asset that copies these
 * settings. getQuery turns the params into a UrlQueryPopulator for building a query string.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetBase {

    protected String url;
    protected String path;
    protected String title;
    protected Integer connectionTimeout;
    protected Integer onlineDelayMultiplier;
    protected Integer offlineDelay;
    protected Integer requestStartWindow;
    protected Integer initialOnlineDelay;
    protected Integer maxConsecutiveOfflineFailures;
    protected Integer cacheClearancePriority;
    protected List<Param> params;

    private static class Param {
        String name;
        String value;
    }

    public AssetBase() {
        super();
    }

    public AssetBase(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public Integer getOnlineDelayMultiplier() {
        return onlineDelayMultiplier;
    }

    public Integer getOfflineDelay() {
        return offlineDelay;
    }

    public Integer getRequestStartWindow() {
        return requestStartWindow;
    }

    public Integer getInitialOnlineDelay() {
        return initialOnlineDelay;
    }

    public Integer getMaxConsecutiveOfflineFailures() {
        return maxConsecutiveOfflineFailures;
    }

    /**
     * Unlike the Integer getters, this never returns null: a missing priority counts as 0.
     */
    public int getCacheClearancePriority() {
        return (cacheClearancePriority != null) ? cacheClearancePriority : 0;
    }

    /**
     * False for both a null and an empty URL.
     */
    public boolean hasBaseUrl() {
        return (url != null && url.length() > 0);
    }

    /**
     * Params go into a map keyed by name, so a repeated name keeps only its last value. With no
     * params, the populator gets an empty map, and a fresh one on every call.
     */
    public UrlQueryPopulator getQuery() {
        Map<String, String> listOfNameValue = new HashMap<String, String>();
        if (params != null) {
            for (Param param : params) {
                listOfNameValue.put(param.name, param.value);
            }
        }
        return new UrlQueryPopulator(listOfNameValue);
    }
}
