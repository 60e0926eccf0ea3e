/*
 * Builds a schedule URL for one station over a time window, given as API key, page, station outlet
 * id and the endFrom and startTo bounds.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroEpgScheduleUrlBuilder extends UrlBuilder {

    private static final String STATION_DEFAULT_OUTLET = "stationDefaultOutlet";
    private static final String END_FROM = "endFrom";
    private static final String START_TO = "startTo";

    public NitroEpgScheduleUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getEpgScheduleUrl(final String apiKey, final int page, final String stationId, final String endFrom, final String startTo) {
        
        final DynamicParams dynamicParams = new DynamicParams();
        
        dynamicParams.put("nitroAPIKey", apiKey);
        dynamicParams.put("page", Integer.toString(page));
        // The station id is sent under "stationDefaultOutlet", not "stationId".
        dynamicParams.put(STATION_DEFAULT_OUTLET, stationId);
        // The bounds are strings put as given; no parsing or formatting happens here, so callers
        // supply the final text.
        dynamicParams.put(END_FROM, endFrom);
        dynamicParams.put(START_TO, startTo);
        
        return constructUrlWithParams(dynamicParams);
    }
}
