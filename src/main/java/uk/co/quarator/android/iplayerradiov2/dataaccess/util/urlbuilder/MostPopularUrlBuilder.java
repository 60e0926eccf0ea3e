/*
 * Builds a most-popular URL for one station by passing station id, API key and media set as named
 * parameters to the shared URL construction.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class MostPopularUrlBuilder extends UrlBuilder {
    
    public MostPopularUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }
    
    public String getMostPopularUrl(final String stationId, final String apiKey, final String mediaSet) {
        
        final DynamicParams dynamicParams = new DynamicParams();
        
        dynamicParams.put("stationId", stationId);
        // The key name here is "nitroAPIKey", the same literal the Nitro builders use.
        dynamicParams.put("nitroAPIKey", apiKey);
        dynamicParams.put("mediaSet", mediaSet);
        
        return constructUrlWithParams(dynamicParams);
    }

}
