/*
 * Builds the paged track list URL for a programme, and adds the programme filter only when one is
 * given.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroTrackListUrlBuilder extends UrlBuilder{
	
	private static final String PROGRAMME = "programme";
	private static final String PAGE = "page";

	public NitroTrackListUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}

	public String getTrackListUrlBuilder(String apiKey, String programme, int page) {
		DynamicParams params = new DynamicParams();
		params.put(API_KEY, apiKey);
		// With a null programme no programme parameter is added, so the request is not narrowed to
		// any programme.
		if (programme != null) {
			params.put(PROGRAMME, programme);
		}
		params.put(PAGE, String.valueOf(page));
		return constructUrlWithParams(params);
	}
	
}
