package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

/**
 * <p>
 * Utility to get the url for a stations service, based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * </ul>
 * </p>
 */
public final class StationUrl extends AbstractUrlBuilder
{
    public StationUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * Fills the station id into the base url only. Static and dynamic config params are not
     * appended.
     */
    public String forStation(String pid)
    {
        return new UrlPattern(configUrl.getBaseUrl()).replace("stationId", pid).build();
    }
}
