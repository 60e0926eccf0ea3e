package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

/**
 * This urlBuilder returns the configured base url unchanged.
 */
public final class BaseUrl extends AbstractUrlBuilder
{
    public BaseUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * Returns the configured base url with no params appended.
     */
    public String topLevelUrl()
    {
        return configUrl.getBaseUrl();
    }

}
