/*
 * Builds a URL query string from parameters whose values are templates in a config map. Each
 * populateValue call looks up the template under the query parameter name, fills in the caller's
 * value, and appends name=value after the right separator; buildQueryString returns everything
 * appended so far.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import java.util.Map;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;

/**
 * Populate query parameters which are configurable in the config.
 */
public class UrlQueryPopulator {

    /**
     * Records whether any parameter has been written yet, so the first one gets "?" and each later
     * one gets "&".
     */
    private boolean mFirst = true;
    private StringBuilder mBuilder = new StringBuilder("");
    private Map<String, String> mParams;

    public UrlQueryPopulator(Map<String, String> params) {
        mParams = params;
    }

    public void populateValue(String nameExpectedInUrl, String nameInConfig, String value) {
        // A null value, or a parameter absent from the map, is skipped with no separator written;
        // for example, two successful calls give ?a=x&b=y.
        if (value != null) {
            String repValStr = mParams.get(nameExpectedInUrl);
            if (repValStr != null) {

                if (mFirst) {
                    mFirst = false;
                    mBuilder.append("?");
                } else {
                    mBuilder.append("&");
                }

                mBuilder.append(nameExpectedInUrl);
                mBuilder.append("=");

                String filledInValue = ConfigParser.replace(repValStr, nameInConfig, value);
                mBuilder.append(filledInValue);
            }
        }
    }

    public String buildQueryString() {
        return mBuilder.toString();
    }
    
    public String getValueFromConfig(String key){
        return mParams.get(key);
    }

}
