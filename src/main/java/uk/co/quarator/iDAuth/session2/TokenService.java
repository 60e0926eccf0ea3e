/*
 * Turns a cookie map into tokens and reports the result through a TokenFlow.
 */
package uk.co.quarator.iDAuth.session2;

import java.util.Map;

public interface TokenService {

    public void scrape(Map<String, String> cookies, TokenFlow flow);

}
