package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

/**
 * <p>
 * Utility to get the url for a station image. <br>
 * Based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>Static config params
 * <li>Dynamic params to be inserted into the url
 * </ul>
 * </p>
 */
public final class StationImageUrl extends AbstractUrlBuilder
{
    public StationImageUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * The three placeholders are filled first, and the config paths are resolved afterwards on the
     * result.
     */
    public String forStationImage(StationImageType type, String density, String urnstationid, FeedContext feedContext)
    {
        UrlPattern urlPattern = new UrlPattern(configUrl.getBaseUrl());
        urlPattern.replace("imageType", imageTypePath(type));
        urlPattern.replace("deviceDensity", density);
        urlPattern.replace("stationId", urnstationid);

        return ConfigPathResolver.resolveConfigPaths(urlPattern.build(), feedContext);
    }

    /**
     * Any type other than the three listed, including ones added later, maps to "car/monochrome".
     */
    private String imageTypePath(StationImageType type)
    {
        switch (type)
        {
        case CIRCULAR_COLOUR:
            return "circular/colour";
        case CIRCULAR_MONOCHROME:
            return "circular/monochrome";
        case RECTANGULAR:
            return "rectangular";
        default:
            return "car/monochrome";
        }
    }
}
