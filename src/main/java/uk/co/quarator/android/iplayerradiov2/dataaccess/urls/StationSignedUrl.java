package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

/**
 * <p>
 * Utility to get the url for the station signing service, based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>Static config params
 * <li>The station Id to be replaced in the url
 * </ul>
 * </p>
 */
public final class StationSignedUrl extends AbstractUrlBuilder
{
    public StationSignedUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * The station id is filled in before the config paths are resolved, so any path text inside
     * the id is resolved as well.
     */
    public String forStationSigned(String stationId, FeedContext feedContext)
    {
        UrlPattern urlBuilder = new UrlPattern(configUrl.getBaseUrl());
        urlBuilder.replace("stationId", stationId);
        String baseUrlReplaced = urlBuilder.build();
        return ConfigPathResolver.resolveConfigPaths(baseUrlReplaced, feedContext);
    }
}
