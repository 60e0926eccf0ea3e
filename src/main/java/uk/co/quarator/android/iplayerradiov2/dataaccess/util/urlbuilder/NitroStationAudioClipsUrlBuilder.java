/*
 * Builds the paged URL that lists a station's audio clips for a media set. It collects the key,
 * station, page and media set as dynamic params for UrlBuilder.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroStationAudioClipsUrlBuilder extends UrlBuilder {

	private static final String STATION_ID = "stationId";
	private static final String PAGE = "page";
	private static final String MEDIA_SET = "mediaSet";

	public NitroStationAudioClipsUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}
	
	/**
	 * Values are not encoded here, so the station id and media set must already be valid in a
	 * query string.
	 */
	public String getStationAudioClipsUrl(String apiKey, String stationId, int page, String mediaSet) {
		DynamicParams params = new DynamicParams();
		params.put(API_KEY, apiKey);
		params.put(STATION_ID, stationId);
		params.put(PAGE, Integer.toString(page));
		params.put(MEDIA_SET, mediaSet);
		
		return constructUrlWithParams(params);
	}

}
