package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

/**
 * <p>
 * Utility to get the url for the favourites service based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>The record id to be replaced in the favourites url
 * <li>The payload marking a record as favourited
 * </ul>
 * </p>
 */
public final class FavouriteUrl extends AbstractUrlBuilder
{

    private static final String RECORD_ID = "recordId";

    public FavouriteUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * Fills the record id into the base url. Config query params are not added.
     */
    public String forRecord(String recordId)
    {
        UrlPattern builder = new UrlPattern(configUrl.getBaseUrl());
        builder.replace(RECORD_ID, recordId);
        return builder.build();
    }

    /**
     * JSON body sent to mark a record as favourited.
     */
    public String favouritedPayload()
    {
        return "{\"action\": \"favourited\"}";
    }

}
