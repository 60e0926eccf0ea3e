package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

/**
 * <p>
 * Utility to get the url for an image URL based on:
 * <ul>
 * <li>The config including base urls and static parameters
 * <li>Static config params
 * <li>The record Id to be replaced in the image url
 * </ul>
 * </p>
 */
public final class ImageByRecordUrl extends AbstractUrlBuilder
{
    public ImageByRecordUrl(ConfigUrl configUrl)
    {
        super(configUrl);
    }

    /**
     * imageSize is replaced before recordId. Config params are not appended.
     */
    public String forImage(String recordId, String size)
    {
        return new UrlPattern(configUrl.getBaseUrl()).replace("imageSize", size).replace("recordId", recordId).build();
    }
}
