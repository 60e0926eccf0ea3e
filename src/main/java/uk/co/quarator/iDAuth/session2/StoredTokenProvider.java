package uk.co.quarator.iDAuth.session2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.iDAuth.AuthDetails;

public final class StoredTokenProvider implements EventTracker, CookieScraper {

    private final CookieJar2 cookieStore;
    private final AuthDetails config;

    public StoredTokenProvider(CookieJar2 store, AuthDetails config) {
        cookieStore = store;
        this.config = config;
    }

    //EventTracker
    @Override
    public void onComplete() {
        Map<String, String> cookies = readCookies();
        List<String> scopes = config.getScopes();

        List<String> domains = new ArrayList<>();
        domains.add("quarator.co.uk");
        domains.add("bbc.com");

        // The domain is the first listed one contained in the callback host, or the callback host
        // itself if none matches. A callback URL that fails to parse falls back to bbc.co.uk.
        String domain;
        try {
            URI uri = new URI(config.getCallbackUrl());
            String host = uri.getHost();
            domain = host;
            for (String s : domains) {
                if (host.contains(s)) {
                    domain = s;
                    break;
                }
            }
        } catch (URISyntaxException ignored) {
            domain = "quarator.co.uk";
        }

        // With no scopes, every cookie is cleared. Otherwise only cookies whose names are absent
        // from scopes are expired.
        if (scopes == null || scopes.isEmpty()) {
            cookieStore.clearAll();
        } else {
            for (String key : cookies.keySet()) {
                if (!scopes.contains(key)) {
                    // A leading dot is added, e.g. ".quarator.co.uk", so the expiry header targets the
                    // domain cookie.
                    cookieStore.expireCookie(config.getCallbackUrl(), key, "." + domain);
                }
            }
        }
        cookieStore.flush();
    }

    //CookieScraper
    @Override
    public Map<String, String> getCookies() {
        return readCookies();
    }

    private Map<String, String> readCookies() {
        Map<String, String> cookies = new HashMap<>();
        String cookieString = cookieStore.getCookie(config.getCallbackUrl());
        if (cookieString != null) {
            // A pair with no value is skipped. For "k=a=b", only "a" is kept under "k".
            String[] cookieValues = cookieString.split("; ");

            for (String pair : cookieValues) {
                String[] pairSplit = pair.split("=");
                if (pairSplit.length > 1) {
                    cookies.put(pairSplit[0], pairSplit[1]);
                }
            }
        }
        return cookies;
    }

}
