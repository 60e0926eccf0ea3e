/*
 * Produces the now-playing URL by substituting the station id into the configured base URL
 * pattern. No static or dynamic query parameters are appended.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public class NowPlayingUrlBuilder extends UrlBuilder {
	
	public NowPlayingUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}

	public String getNowPlayingUrl(String stationId) {
		return new UrlPattern(configUrl.getBaseUrl()).replace("stationId", stationId).build();
	} 
	
}
