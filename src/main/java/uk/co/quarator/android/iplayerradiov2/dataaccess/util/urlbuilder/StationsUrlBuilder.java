/*
 * Returns the configured base URL unchanged, with no substitution and no parameters.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

public class StationsUrlBuilder extends UrlBuilder {

	public StationsUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}

	public String getStationsUrl() {
		return configUrl.getBaseUrl();
	}
	
}
