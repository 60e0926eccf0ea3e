package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

/**
 * <p>
 * Utility to get the url for tlec media set service, based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>Static config params
 * <li>Dynamic params to be inserted into the url
 * </ul>
 * </p>
 */
public final class TlecMediaSetUrl extends AbstractUrlBuilder
{
    public TlecMediaSetUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * Each value is added to the query only if the config lists its key as a dynamic param. An
     * empty playlistName leaves the mediaSet param out.
     */
    public String forTlec(String nitroKey, TlecId id, int page, String playlistName)
    {
        DynamicParams dynamicParams = new DynamicParams();
        dynamicParams.put("nitroAPIKey", nitroKey);
        dynamicParams.put("tlecId", id.stringValue());
        dynamicParams.put("page", Integer.toString(page));
        dynamicParams.put("mediaSet", playlistName);
        setDynamicParams(dynamicParams);
        return build();
    }
}
