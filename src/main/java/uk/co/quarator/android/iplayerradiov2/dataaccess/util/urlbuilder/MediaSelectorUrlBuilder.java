/*
 * Fills the "mediaSet" and "vpid" placeholders of the configured base URL pattern to form a media
 * selector URL.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public class MediaSelectorUrlBuilder extends UrlBuilder {
    private static final String VPID = "vpid";
    private static final String MEDIA_SET = "mediaSet";

    public MediaSelectorUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getMediaSelectorUrl(final String mediaSet, final String vpid) {
        // The media set is substituted first, then the vpid; no other parameters are added.
        return new UrlPattern(configUrl.getBaseUrl()).replace(MEDIA_SET, mediaSet).replace(VPID, vpid).build();
    }
}
