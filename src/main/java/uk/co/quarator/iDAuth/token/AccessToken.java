/*
 * Immutable access token holding its value, an expiry number and an optional second string. The
 * object also implements the public AccessToken interface of the same name.
 */
package uk.co.quarator.iDAuth.token;

import uk.co.quarator.iDAuth.Token;

public final class AccessToken implements Token, uk.co.quarator.iDAuth.AccessToken {

    private final String value;
    /**
     * Stores durationInMs exactly as given; getExpiry and getExpiresAt both return this same
     * number, unconverted.
     */
    private final long expiry;
    private final String refreshToken;

    /**
     * Leaves the second string null.
     */
    public AccessToken(String value, long durationInMs) {
        this(value, null, durationInMs);
    }

    public AccessToken(String value, String refreshToken, long durationInMs) {
        this.value = value;
        this.refreshToken = refreshToken;
        expiry = durationInMs;
    }

    @Override
    public String getToken() {
        return value;
    }

    @Override
    public long getExpiry() {
        return expiry;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public long getExpiresAt() {
        return expiry;
    }

    /**
     * The second slot, which AuthUserImpl fills with the comscore hashed id.
     */
    @Override
    public String getLegacyToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        // The output contains the token value itself, so anything that logs this object also logs
        // the token.
        return "AccessToken{value='" + value + "'}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessToken that = (AccessToken) o;

        // Equality and hash use only value, so tokens differing only in expiry or the second
        // string are equal.
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

}
