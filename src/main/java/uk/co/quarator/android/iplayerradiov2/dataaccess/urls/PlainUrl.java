package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

/**
 * This urlBuilder only uses the params given by the config.
 */
public final class PlainUrl extends AbstractUrlBuilder
{
    /**
     * Calling build gives the base url plus static params only, because no dynamic or extra
     * params are ever set.
     */
    public PlainUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }
}
