/*
 * Turns session cookies into a TokenResponse. The four cookies ckns_id, ckns_idtkn, ckns_atkn and
 * ckns_rtkn are required. The id cookie is decoded by BytesLoader and parsed into TokenInfo, whose
 * expiry dates both the access and id tokens. The result is reported through the TokenFlow.
 */
package uk.co.quarator.iDAuth.flow;

import java.util.Map;

import uk.co.quarator.iDAuth.token.AccessToken;
import uk.co.quarator.iDAuth.token.IdToken;
import uk.co.quarator.iDAuth.token.RefreshToken;
import uk.co.quarator.iDAuth.tokenjson.BytesLoader;
import uk.co.quarator.iDAuth.tokenjson.TokenInfo;
import uk.co.quarator.iDAuth.tokenjson.TokenInfoParser;
import uk.co.quarator.iDAuth.session2.TokenFlow;
import uk.co.quarator.iDAuth.session2.TokenService;

public class AccountStore implements TokenService {

    private final BytesLoader decoder;

    public AccountStore(BytesLoader decoder) {
        this.decoder = decoder;
    }

    @Override
    public void scrape(Map<String, String> cookies, TokenFlow flow) {
        String nsId = cookies.get("ckns_id");
        String nsIdToken = cookies.get("ckns_idtkn");
        String nsAccessToken = cookies.get("ckns_atkn");
        String nsRefreshToken = cookies.get("ckns_rtkn");
        // This cookie is optional, so SessionIds may receive null as its first id.
        String prodfidSyphon = cookies.get("ckpf_sylphid");

        // If any required cookie is absent, onScrapeFailed is the only call made and no decoding
        // happens.
        if (nsId == null || nsIdToken == null || nsAccessToken == null || nsRefreshToken == null) {
            flow.onScrapeFailed();
            return;
        }

        // The decoded bytes are turned into text using the platform default charset before
        // parsing.
        String cookieValue = new String(decoder.decode(nsId));
        TokenInfo userCore = new TokenInfoParser().parse(cookieValue);
        AccessToken accessToken = new AccessToken(nsAccessToken, userCore.getTokenExpiry());
        IdToken idToken = new IdToken(nsIdToken, userCore.getTokenExpiry());
        RefreshToken refreshToken = new RefreshToken(nsRefreshToken);
        SessionIds sessionIds = new SessionIds(prodfidSyphon, userCore.getPseudonym());

        flow.onScraped(new TokenResponse(accessToken, idToken, refreshToken, userCore, sessionIds));
    }

}
