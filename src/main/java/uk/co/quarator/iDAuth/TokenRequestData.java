/*
 * Immutable holder of sign-in request details, set once in the constructor and read through the
 * AuthDetails getters. getCallbackUrl is the only derived value, built afresh on each call by
 * handing this object to AuthUrlBuilder and adding the context.
 */
package uk.co.quarator.iDAuth;

import java.util.List;

import uk.co.quarator.iDAuth.request.AuthUrlBuilder;

/**
 * The AuthDetails that AuthUtils builds from a ClientConfig and that AuthorizationRequestParcel
 * carries to the sign-in screen. The constructor takes the values in the order the parcel writes
 * them.
 */
public final class TokenRequestData implements AuthDetails {
    private final String clientId;
    private final String displayName;
    private final String origin;
    private final String environment;
    private final String language;
    private final List<String> scopes;
    private final boolean registration;

    /**
     * The parameter order differs from the getters: origin comes third and registration last.
     * Swapping two string arguments at a call site still compiles but mixes up the fields.
     */
    public TokenRequestData(String clientId, String displayName, String origin, String environment, String language, List<String> scopes, boolean registration) {
        this.clientId = clientId;
        this.displayName = displayName;
        this.origin = origin;
        this.environment = environment;
        this.language = language;
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // through getScopes.
        this.scopes = scopes;
        this.registration = registration;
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
    public String getOrigin() {
        return origin;
    }

    /**
     * The sign-in page the web view loads, built from these details; the language slot holds the
     * launching app, sent as the context.
     */
    @Override
    public String getCallbackUrl() {
        AuthUrlBuilder builder = new AuthUrlBuilder(this);
        builder.withContext(language);
        return builder.build();
    }

    @Override
    public List<String> getScopes() {
        return scopes;
    }

    @Override
    public boolean isRegistration() {
        return registration;
    }

    @Override
    public String getEnvironment() {
        return environment;
    }

    @Override
    public String getLanguage() {
        return language;
    }
}
