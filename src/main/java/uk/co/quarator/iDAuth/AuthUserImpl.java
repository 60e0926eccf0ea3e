/*
 * Presents a signed-in user from stored token data, filling defaults for every missing entry
 * except the id token. Equality and hashing depend only on the local id.
 */
package uk.co.quarator.iDAuth;

import uk.co.quarator.iDAuth.tokenjson.TokenInfo;
import uk.co.quarator.iDAuth.identity.ComscoreId;
import uk.co.quarator.iDAuth.identity.LocalId;

public final class AuthUserImpl implements AuthUser {

    private final TokenInfo coreUser;
    private final ComscoreId comscoreId;
    private final uk.co.quarator.iDAuth.token.AccessToken accessToken;
    private final Token idToken;
    private final LocalId localId;

    /**
     * The parameter is this package's AccessToken interface, while the field uses the class of the
     * same name in the token package.
     */
    public AuthUserImpl(AccessToken accessToken, TokenInfo coreUser, ComscoreId comscoreId, Token idToken, LocalId localId) {
        // Only the access token is mandatory; its legacy token also seeds the default comscore id.
        if (accessToken == null)
            throw new IllegalArgumentException("Cannot create new Auth User with a null access token");

        this.idToken = idToken;
        this.coreUser = coreUser != null ? coreUser : new TokenInfo();
        this.comscoreId = comscoreId != null ? comscoreId : new ComscoreId(accessToken.getLegacyToken());
        // Rebuilds the token with the comscore hashed user id and the original expiry, so
        // getExpiresAt returns that expiry.
        this.accessToken = new uk.co.quarator.iDAuth.token.AccessToken(accessToken.getToken(), this.comscoreId.hashedUserId, accessToken.getExpiresAt());
        // After this line localId is never null, so the null branches in equals and hashCode are
        // not reached.
        this.localId = localId != null ? localId : new LocalId("");
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthUserImpl authUser = (AuthUserImpl) o;

        return localId != null ? localId.equals(authUser.localId) : authUser.localId == null;
    }

    @Override
    public int hashCode() {
        return localId != null ? localId.hashCode() : 0;
    }

    @Override
    public String getComscoreId() {
        return comscoreId.hashedUserId;
    }


    @Override
    public boolean isCoreUser() {
        // With no stored core info this asks a freshly constructed TokenInfo.
        return coreUser.isEmailPermitted();
    }

    @Override
    public long getExpiresAt() {
        return accessToken.getExpiresAt();
    }
}
