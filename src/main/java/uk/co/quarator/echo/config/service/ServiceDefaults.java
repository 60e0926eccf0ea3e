/*
 * Builds a new map on each call, so one caller's edits never reach the next; idv5 and WebView
 * cookies stay off unless a config overrides them.
 */
package uk.co.quarator.echo.config.service;

import java.util.HashMap;

/**
 * Defaults of the services that have no delegate config of their own: AT Internet reporting, and
 * the idv5 user state handling with its WebView cookies.
 */
public final class ServiceDefaults {

    private ServiceDefaults() {
    }

    public static HashMap<String, String> defaultConfig() {
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("ati.enabled", "true");
        config.put("idv5.enabled", "false");
        config.put("webview_cookies_enabled", "false");
        return config;
    }
}
