package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

/**
 * <p>
 * Utility to get the url for Network service based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>Static config params
 * <li>Dynamic params to be inserted into the url
 * </ul>
 * </p>
 */
public class NetworkUrl extends AbstractUrlBuilder
{

    public NetworkUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * The "network" param is put before the offset params are added, and then travels in the
     * decorated set.
     */
    public String forNetwork(int offset, String network) throws MessageDataException
    {
        DynamicParams dynamicParams = new DynamicParams();
        dynamicParams.put("network", network);
        dynamicParams = RmsServices.decorateParamsWithOffset(dynamicParams, offset, configUrl);
        setDynamicParams(dynamicParams);
        return build();
    }

}
