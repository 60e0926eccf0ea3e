package uk.co.quarator.iDAuth.flow;

import uk.co.quarator.iDAuth.ClientConfig;
import uk.co.quarator.iDAuth.session.TokenProvider;

public class TokenCredentials implements TokenProvider {

    private final ClientConfig settings;

    public TokenCredentials(ClientConfig settings) {
        this.settings = settings;
    }

    @Override
    public String getRefreshUrl() {
        // The URL is the base URL plus realm and clientId parameters. The client id is not
        // encoded.
        return settings.getOrigin() + "?realm=NMARealm&clientId=" + settings.getClientId();
    }
}
