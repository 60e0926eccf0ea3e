/*
 * Turns token JSON into a TokenInfo: Gson fills a payload keyed by short names, and every field
 * then passes through the TokenInfo constructor.
 */
package uk.co.quarator.iDAuth.tokenjson;

import com.google.gson.Gson;

public class TokenInfoParser {

    public TokenInfo parse(String data) {
        Gson gson = new Gson();

        // Example: {"ep":true} yields email permitted, with everything else empty, false or 0.
        TokenPayload payload = gson.fromJson(data, TokenPayload.class);

        return new TokenInfo(payload.displayName,
                payload.accountBrand,
                payload.parentAccount,
                payload.pseudonym,
                payload.emailPermitted,
                payload.ipv4Allowed,
                payload.eventsEnabled,
                payload.playbackEnabled,
                payload.personalisedContent,
                payload.personalisedData,
                payload.tokenExpiry);
    }

}
