package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

/**
 * <p>
 * Utility to get the url for the schedule service, based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>Static config params
 * <li>Dynamic params to be inserted into the url
 * </ul>
 * </p>
 */
public final class ScheduleUrl extends AbstractUrlBuilder
{
    public ScheduleUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * Only one lower bound is sent: startFrom when it is non-empty, otherwise endFrom. The endTo
     * argument is always sent under the "startTo" key.
     */
    public String forSchedule(String nitroKey, int page, String station, String startFrom, String endTo, String endFrom)
    {
        DynamicParams dynamicParams = new DynamicParams();
        dynamicParams.put("nitroAPIKey", nitroKey);
        dynamicParams.put("page", Integer.toString(page));
        dynamicParams.put("stationDefaultOutlet", station);
        if (hasValue(startFrom))
        {
            dynamicParams.put("startFrom", startFrom);
        }
        else if (hasValue(endFrom))
        {
            dynamicParams.put("endFrom", endFrom);
        }
        dynamicParams.put("startTo", endTo);
        setDynamicParams(dynamicParams);
        return build();
    }

    /**
     * True only for a non-null, non-empty string.
     */
    private boolean hasValue(String endFrom)
    {
        return endFrom != null && !endFrom.isEmpty();
    }
}
