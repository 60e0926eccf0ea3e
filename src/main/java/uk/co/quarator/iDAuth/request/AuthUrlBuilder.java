/*
 * Builds the sign-in URL by appending query parameters in the constructor. withContext can add one
 * more parameter, and build returns the text accumulated so far.
 */
package uk.co.quarator.iDAuth.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import uk.co.quarator.iDAuth.AuthDetails;

public final class AuthUrlBuilder implements UrlBuilder {

    private StringBuilder url = new StringBuilder();

    public AuthUrlBuilder(AuthDetails authDetails) {
        // The URL's base comes from getClientId, while the clientId parameter below is filled from
        // getDisplayName.
        url.append(authDetails.getClientId());
        url.append(String.format("?clientId=%s", authDetails.getDisplayName()));
        url.append(String.format("&action=%s", authDetails.isRegistration() ? "register" : "signin"));
        url.append("&realm=NMARealm");
        // Only ptrt and context are URL-encoded; the other values are inserted as given.
        url.append(String.format("&ptrt=%s", encode(authDetails.getOrigin())));
        url.append(String.format("&userOrigin=%s", authDetails.getEnvironment()));
    }

    public UrlBuilder withContext(String context) {
        // A null or empty context adds nothing. Each further call appends another context
        // parameter.
        if (context != null && !context.isEmpty()) {
            url.append(String.format("&context=%s", encode(context)));
        }

        return this;
    }

    public String build() {
        return url.toString();
    }

    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            // An encoding failure yields an empty value; UTF-8 is always supported in Java.
            return "";
        }
    }
}
