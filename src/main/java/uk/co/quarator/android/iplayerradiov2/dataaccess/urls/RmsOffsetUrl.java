package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

/**
 * <p>
 * Utility to get the url for Rms offset service. <br>
 * Based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>Static config params
 * <li>Dynamic params to be inserted into the url
 * </ul>
 * </p>
 */
public class RmsOffsetUrl extends AbstractUrlBuilder
{

    public RmsOffsetUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * The query holds only the static params and the params RmsServices derives from the offset.
     */
    public String forOffset(int offset) throws MessageDataException
    {
        DynamicParams dynamicParams = new DynamicParams();
        dynamicParams = RmsServices.decorateParamsWithOffset(dynamicParams, offset, configUrl);
        setDynamicParams(dynamicParams);
        return build();
    }

}
