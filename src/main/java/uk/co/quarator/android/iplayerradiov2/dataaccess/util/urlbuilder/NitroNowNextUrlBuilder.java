/*
 * Builds a now-next URL for one station outlet, passing API key, station id and an endFrom bound
 * as named parameters to the shared URL construction.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroNowNextUrlBuilder extends UrlBuilder {

    private static final String STATION_DEFAULT_OUTLET = "stationDefaultOutlet";
    private static final String END_FROM = "endFrom";

    public NitroNowNextUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getNowNextUrl(final String apiKey, final String stationId, final String endFrom) {
        final DynamicParams dynamicParams = new DynamicParams();

        dynamicParams.put("nitroAPIKey", apiKey);
        dynamicParams.put(STATION_DEFAULT_OUTLET, stationId);
        // endFrom is put as given, so the caller supplies its final text form.
        dynamicParams.put(END_FROM, endFrom);

        return constructUrlWithParams(dynamicParams);
    }

}
