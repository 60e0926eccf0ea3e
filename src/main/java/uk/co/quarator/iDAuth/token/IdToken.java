/*
 * Immutable ID token holding a value and an expiry number. It never carries a refresh token.
 */
package uk.co.quarator.iDAuth.token;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;

import uk.co.quarator.iDAuth.Token;

public final class IdToken implements Token {

    /**
     * Gson includes this field when it is set to require Expose and its version is 1.0 or higher.
     * Expiry has no Expose, so under that setting it is left out.
     */
    @Expose
    @Since(1.0)
    private String value;

    private final long expiry;

    public IdToken(String value, long expiry) {
        this.value = value;
        this.expiry = expiry;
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
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdToken idToken = (IdToken) o;

        // Equality also compares expiry, while the hash uses only value; equal objects still share
        // a hash.
        return value.equals(idToken.value) && expiry == idToken.expiry;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String getRefreshToken() {
        // Always returns null.
        return null;
    }

}
