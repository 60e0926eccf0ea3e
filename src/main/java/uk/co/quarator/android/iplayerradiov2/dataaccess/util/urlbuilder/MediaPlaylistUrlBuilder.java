/*
 * Turns a media id into a playlist URL by substituting it for the "id" placeholder in the
 * configured base URL pattern, not by adding query parameters.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public class MediaPlaylistUrlBuilder extends UrlBuilder {
        private static final String ID = "id";

        public MediaPlaylistUrlBuilder(final ConfigUrl configUrl) {
            super(configUrl);
        }

        public String getMediaPlaylistUrl(final String id) {
            return new UrlPattern(configUrl.getBaseUrl()).replace(ID, id).build();
        }
    
}
