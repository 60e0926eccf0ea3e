package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import java.net.URLEncoder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

/**
 * <p>
 * Utility to get the url for a stations page service, based on:
 * <ul>
 * <li>The config inlcuding base urls and static parameters
 * <li>Static config params
 * <li>Dynamic params to be inserted into the url
 * </ul>
 * </p>
 */
public final class StationPageUrl extends AbstractUrlBuilder
{
    public StationPageUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * The station id is first filled into listBaseUrl, and the resulting url is URL-encoded so it
     * can be passed as a single query value.
     */
    public String forStationPage(String nitroKey, String listBaseUrl, String stationId, int page)
    {
        DynamicParams dynamicParams = new DynamicParams();
        dynamicParams.put("nitroAPIKey", nitroKey);
        dynamicParams.put("page", Integer.toString(page));

        UrlPattern urlBuilder = new UrlPattern(listBaseUrl);
        urlBuilder.replace("stationId", stationId);
        // Uses the platform-default-charset overload of URLEncoder.encode.
        dynamicParams.put("stationId", URLEncoder.encode(urlBuilder.build()));
        setDynamicParams(dynamicParams);
        return build();
    }
}
