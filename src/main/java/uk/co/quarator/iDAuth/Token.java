/*
 * Three read-only accessors: the token, its refresh token and its expiry as a long.
 */
package uk.co.quarator.iDAuth;

/**
 * A token value with its expiry, as scraped from the sign-in cookies.
 */
public interface Token {
    String getToken();

    long getExpiry();

    String getRefreshToken();
}
