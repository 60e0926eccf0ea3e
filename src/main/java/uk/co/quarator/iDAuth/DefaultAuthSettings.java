/*
 * Supplies fixed client configuration through the ClientConfig getters, each returning exactly
 * what the constructor received, with no validation or defaults beyond the scope list.
 */
package uk.co.quarator.iDAuth;

import java.util.ArrayList;
import java.util.List;

public class DefaultAuthSettings implements ClientConfig {
    private final String clientId;
    private final String displayName;
    private final String redirectUrl;
    private final List<String> scopes;
    private final String environment;
    private String origin;
    private String language;
    private String source;

    public DefaultAuthSettings(String clientId, String origin, String displayName, String environment, String redirectUrl, String language, String source) {
        // Starts with an empty, modifiable scope list; the longer constructor takes scopes between
        // environment and redirectUrl, so arguments must follow that order.
        this(clientId, origin, displayName, environment, new ArrayList<String>(), redirectUrl, language, source);
    }

    public DefaultAuthSettings(String clientId, String origin, String displayName, String environment, List<String> scopes, String redirectUrl, String language, String source) {
        this.clientId = clientId;
        this.origin = origin;
        this.displayName = displayName;
        this.environment = environment;
        // The list is stored and later returned as given, so a caller that changes it afterwards
        // changes the scopes getScopes reports.
        this.scopes = scopes;
        this.redirectUrl = redirectUrl;
        this.language = language;
        this.source = source;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEnvironment() {
        return environment;
    }

    @Override
    public List<String> getScopes() {
        return scopes;
    }

    @Override
    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Override
    public String getOrigin() {
        return origin;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getSource() {
        return source;
    }
}
