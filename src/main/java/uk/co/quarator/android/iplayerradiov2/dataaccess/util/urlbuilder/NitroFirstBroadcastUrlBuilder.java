/*
 * Builds a first-broadcast URL for a single programme from the API key and programme id, passed as
 * named parameters to the shared URL construction.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroFirstBroadcastUrlBuilder extends UrlBuilder {
    
    private static final String PROGRAMME_ID = "programmeId";

    public NitroFirstBroadcastUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }
    
    public String getFirstBroadcastUrl(final String apiKey, final String programmeId) {
        final DynamicParams dynamicParams = new DynamicParams();
        
        dynamicParams.put("nitroAPIKey", apiKey);
        // Only one programme id is taken, unlike the array form in NitroProgrammesUrlBuilder.
        dynamicParams.put(PROGRAMME_ID, programmeId);

        return constructUrlWithParams(dynamicParams);
    } 

}
