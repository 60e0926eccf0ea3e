/*
 * Builds the most-popular URL for a media set from the API key and the media set. UrlBuilder maps
 * both keys to the query names that the config declares.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class PanStationMostPopularUrlBuilder extends UrlBuilder {
	
	public PanStationMostPopularUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}

	public String getMostPopularUrl(final String apiKey, final String mediaSet) {
		DynamicParams dynamicParamValues = new DynamicParams();
		dynamicParamValues.put(UrlBuilder.API_KEY, apiKey);
		dynamicParamValues.put("mediaSet", mediaSet);
		return constructUrlWithParams(dynamicParamValues);
	}

}
