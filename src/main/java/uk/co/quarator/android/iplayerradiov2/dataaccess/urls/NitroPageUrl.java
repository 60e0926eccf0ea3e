package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

/**
 * <p>
 * Utility to get the url for the nitro pages service,
 * based on:
 * <ul>
 * <li>The config inlcuding base urls and static parameters
 * <li>Static config params
 * <li>Dynamic params to be inserted into the url
 * </ul>
 * </p>
 */
public final class NitroPageUrl extends AbstractUrlBuilder
{
    public NitroPageUrl(ConfigUrl config)
    {
        super(config);
    }

    /**
     * Only keys the config declares among its dynamic params reach the query. The pageSize
     * argument is sent under the "page" key.
     */
    public String forPage(String nitroKey, int pageSize)
    {
        DynamicParams dynamicParams = new DynamicParams();
        dynamicParams.put("nitroAPIKey", nitroKey);
        dynamicParams.put("page", Integer.toString(pageSize));
        setDynamicParams(dynamicParams);
        return build();
    }
}
