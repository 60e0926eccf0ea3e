/*
 * Builds the paged promotions request URL by handing the API key and page number to the shared
 * UrlBuilder query assembly. The one-argument overload always asks for page 1.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroPromotionsUrlBuilder extends UrlBuilder {

	private static final String PAGE = "page";
	
	public NitroPromotionsUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}
	
	/**
	 * The page goes out as its decimal string, so 3 becomes "3".
	 */
	public String getPromotionsUrl(String apiKey, int page) {
		DynamicParams params = new DynamicParams();
		params.put(API_KEY, apiKey);
		params.put(PAGE, Integer.toString(page));
		
		return constructUrlWithParams(params);
	}
	
	public String getPromotionsUrl(String apiKey) {
		return getPromotionsUrl(apiKey, 1);
	}
	
}
