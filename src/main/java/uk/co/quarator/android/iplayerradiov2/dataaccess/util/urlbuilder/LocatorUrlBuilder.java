/*
 * Builds a locator URL from a coordinate pair by passing both values as named parameters to the
 * shared URL construction.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class LocatorUrlBuilder extends UrlBuilder {

    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";

    public LocatorUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getLocatorUrl(final float latitude, final float longitude) {
        final DynamicParams dynamicParams = new DynamicParams();
        
        // Float.toString renders e.g. 51.5f as "51.5", and very small values in exponent form such
        // as "1.0E-4".
        dynamicParams.put(LONGITUDE, Float.toString(longitude));
        dynamicParams.put(LATITUDE, Float.toString(latitude));
        
        return constructUrlWithParams(dynamicParams);
    }

}
