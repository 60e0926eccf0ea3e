/*
 * Receives a scrape result: either a TokenResponse or a failure signal.
 */
package uk.co.quarator.iDAuth.session2;

import uk.co.quarator.iDAuth.flow.TokenResponse;

public interface TokenFlow {

    public void onScraped(TokenResponse tokens);
    public void onScrapeFailed();

}
