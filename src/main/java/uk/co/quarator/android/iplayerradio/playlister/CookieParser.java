package uk.co.quarator.android.iplayerradio.playlister;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple class for parsing the keys and values from a cookie header string.
 */
public class CookieParser {

    /**
     * Returns a map of key/value pairs that have been extracted from the supplied cookie string
     */
    public static Map<String, String> parse(final String cookieString) {
        Map<String, String> pairs = new HashMap<String, String>();
        if (cookieString != null) {
            // Only the pairs that split into exactly two parts are kept. For "a=1; b; c=x=y" that
            // yields {a=1}. Keys are trimmed but values are not, and a later duplicate key
            // overwrites an earlier one.
            String[] parsedStrings = cookieString.split(";");
            for (int i = 0; i < parsedStrings.length; i++) {
                String[] keyAndValue = parsedStrings[i].split("=");
                if (keyAndValue.length == 2) {
                    if (keyAndValue[0] != null) {
                        pairs.put(keyAndValue[0].trim(), keyAndValue[1]);
                    }
                }
            }
        }
        return pairs;
    }

}
