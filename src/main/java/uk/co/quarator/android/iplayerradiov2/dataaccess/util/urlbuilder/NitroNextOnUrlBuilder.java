/*
 * Builds a next-on URL for a tlec id on one station outlet from a start time, with the API key,
 * all passed as named parameters.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroNextOnUrlBuilder extends UrlBuilder {

    private static final String TLEC_ID = "tlecId";
    private static final String STATION_DEFAULT_OUTLET = "stationDefaultOutlet";
    private static final String START_FROM = "startFrom";

    public NitroNextOnUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getNextOnUrl(final String apiKey, final String tlecId, final String stationId, final String startFrom) {

        final DynamicParams dynamicParams = new DynamicParams();

        dynamicParams.put("nitroAPIKey", apiKey);
        // The station id is sent as "stationDefaultOutlet" and goes in before the tlec id;
        // startFrom is put as given text with no formatting.
        dynamicParams.put(STATION_DEFAULT_OUTLET, stationId);
        dynamicParams.put(TLEC_ID, tlecId);
        dynamicParams.put(START_FROM, startFrom);

        return constructUrlWithParams(dynamicParams);
    }

}
