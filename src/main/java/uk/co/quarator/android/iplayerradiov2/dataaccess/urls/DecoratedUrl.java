/*
 * Resolves config paths in the raw base url for a feed context; static, dynamic and extra params
 * from the inherited build are never added.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

public final class DecoratedUrl extends AbstractUrlBuilder
{
    public DecoratedUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    public String forRequest(FeedContext feedContext)
    {

        return ConfigPathResolver.resolveConfigPaths(configUrl.getBaseUrl(), feedContext);
    }

}
