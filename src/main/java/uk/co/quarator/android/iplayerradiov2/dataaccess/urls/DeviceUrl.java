package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.PromotionConfig;

/**
 * <p>
 * Utility to get the url for device service, based on a request containing the
 * following:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>Static config params
 * <li>Promotion config detailing device type
 * </ul>
 * </p>
 */
public final class DeviceUrl extends AbstractUrlBuilder
{
    public DeviceUrl(ConfigUrl deviceUrl)
    {
        super(deviceUrl);
    }

    /**
     * Each enabled device flag sends the value "1". Disabled flags are omitted, not sent as "0".
     * The config paths are resolved only after the query is built.
     */
    public String forDevice(PromotionConfig promoCfg, FeedContext feedContext)
    {
        DynamicParams dynamicParams = new DynamicParams();
        if (promoCfg.isAmazon())
        {
            dynamicParams.put("iskindle", "1");
        }
        if (promoCfg.isFeatureEnabled())
        {
            dynamicParams.put("accessible", "1");
        }
        if (promoCfg.isEpisodeDownloadsEnabled())
        {
            dynamicParams.put("drm", "1");
        }
        if (promoCfg.isLargeScreen())
        {
            dynamicParams.put("tablet", "1");
        }

        setDynamicParams(dynamicParams);
        return ConfigPathResolver.resolveConfigPaths(build(), feedContext);
    }

}
