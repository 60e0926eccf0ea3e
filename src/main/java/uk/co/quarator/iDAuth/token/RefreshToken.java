/*
 * Immutable wrapper around one token string, which getToken returns unchanged.
 */
package uk.co.quarator.iDAuth.token;

/**
 * The refresh token, taken from the ckns_rtkn cookie and sent back as that cookie on refresh.
 */
public final class RefreshToken {

    private final String value;

    public RefreshToken(String value) {
        this.value = value;
    }

    public String getToken() {
        return value;
    }
}
