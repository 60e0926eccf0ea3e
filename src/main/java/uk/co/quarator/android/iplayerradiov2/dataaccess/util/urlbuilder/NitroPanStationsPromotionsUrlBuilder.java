/*
 * Builds a promotions URL from an API key and page number; a one-argument overload asks for page
 * 1.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroPanStationsPromotionsUrlBuilder extends UrlBuilder {
    
    private static final String PAGE = "page";

    public NitroPanStationsPromotionsUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getPromotionsUrl(final String apiKey, final int page) {
        final DynamicParams dynamicParams = new DynamicParams();
        
        dynamicParams.put("nitroAPIKey", apiKey);
        dynamicParams.put(PAGE, Integer.toString(page));

        return constructUrlWithParams(dynamicParams);
    }
    
    public String getPromotionsUrl(final String apiKey) {
        // Delegates with page 1, so getPromotionsUrl(key) and getPromotionsUrl(key, 1) give the
        // same URL.
        return getPromotionsUrl(apiKey, 1);
    }

}
