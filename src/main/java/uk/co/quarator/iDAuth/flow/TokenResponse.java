/*
 * Holds the tokens, parsed user core and session ids that one cookie scrape yields. Readers use
 * its public final fields.
 */
package uk.co.quarator.iDAuth.flow;

import uk.co.quarator.iDAuth.token.AccessToken;
import uk.co.quarator.iDAuth.token.IdToken;
import uk.co.quarator.iDAuth.token.RefreshToken;
import uk.co.quarator.iDAuth.tokenjson.TokenInfo;

public class TokenResponse {

    public final AccessToken accessToken;
    public final IdToken idToken;
    public final RefreshToken refreshToken;
    public final TokenInfo userCore;
    public final SessionIds sessionIds;

    /**
     * No values are checked; AccountStore may pass a SessionIds whose first id is null.
     */
    public TokenResponse(AccessToken accessToken,
                         IdToken idToken,
                         RefreshToken refreshToken,
                         TokenInfo userCore,
                         SessionIds sessionIds) {
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
        this.userCore = userCore;
        this.sessionIds = sessionIds;
    }

}
