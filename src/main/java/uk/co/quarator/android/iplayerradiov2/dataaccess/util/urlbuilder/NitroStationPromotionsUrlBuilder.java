/*
 * Builds paged promotion URLs in which the station filter value comes from a caller-supplied
 * format pattern, not from the bare station id.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import java.net.URLEncoder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public class NitroStationPromotionsUrlBuilder extends UrlBuilder {

	private static final String PAGE = "page";
	private static final String STATION = "stationId";
	private static final String FORMAT_KEY = "stationId";

	public NitroStationPromotionsUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}
	
	public String getPromotionsUrl(String apiKey, String promotedForFormat, String station, int page) {
		DynamicParams params = new DynamicParams();
		
		params.put(API_KEY, apiKey);
		params.put(PAGE, Integer.toString(page));
		
		// FORMAT_KEY and STATION are both "stationId". The station is substituted into the pattern
		// under that key, and the whole result is URL-encoded and sent under the same dynamic key.
		String paramValues = new UrlPattern(promotedForFormat).replace(FORMAT_KEY, station).build();
		params.put(STATION, URLEncoder.encode(paramValues));
		
		return constructUrlWithParams(params);
	}
	
}
