package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

/**
 * <p>
 * Utility to get the url for the media set of a station page, based on:
 * <ul>
 * <li>The config inlcuding base urls and static parameters
 * <li>Static config params
 * <li>Dynamic params to be inserted into the url
 * </ul>
 * </p>
 */
public final class StationMediaSetUrl extends AbstractUrlBuilder
{

    public StationMediaSetUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * The tleoId argument is sent under the "stationId" key. An empty mediaSet value leaves that
     * param out of the query.
     */
    public String forStationMediaSet(String nitroKey, String tleoId, int page,
        String mediaSet)
    {
        DynamicParams dynamicParams = new DynamicParams();
        dynamicParams.put("nitroAPIKey", nitroKey);
        dynamicParams.put("stationId", tleoId);
        dynamicParams.put("page", Integer.toString(page));
        dynamicParams.put("mediaSet", mediaSet);
        setDynamicParams(dynamicParams);
        return build();
    }
}
