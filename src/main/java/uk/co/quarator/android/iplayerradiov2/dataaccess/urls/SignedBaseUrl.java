package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

/**
 * Resolves the config paths of the base url for the given feed context.
 */
public final class SignedBaseUrl extends AbstractUrlBuilder
{
    public SignedBaseUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * Resolves the config paths in the base url against the feed context. No query params are
     * added.
     */
    public String forSigned(FeedContext feedContext)
    {
        return ConfigPathResolver.resolveConfigPaths(configUrl.getBaseUrl(), feedContext);
    }
}
