/*
 * Supplies the current cookies as a map from name to value.
 */
package uk.co.quarator.iDAuth.session2;

import java.util.Map;

public interface CookieScraper {

    public Map<String, String> getCookies();

}
