/*
 * Supplies the base URL, client id and fallback media set for selection requests;
 * MediaSelectorRequest.toUrl takes a base URL and a default media set as its arguments.
 */
package uk.co.quarator.mediaselector;

/**
 * Where the media selector is and who asks it; read on each request, so changes take effect.
 */
public interface MediaSelectorConfiguration {
    String getBaseUrl();

    /**
     * Sent as the X-Client-Id header when not null.
     */
    String getClientId();

    /**
     * Used for requests that name no media set.
     */
    MediaSet getDefaultMediaSet();
}
