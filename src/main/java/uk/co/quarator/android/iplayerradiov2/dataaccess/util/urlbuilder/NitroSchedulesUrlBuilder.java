/*
 * Builds schedule request URLs for one station outlet over a start-time window. It passes the key,
 * page, outlet and both bounds to UrlBuilder, which emits only the keys that the config maps to
 * query names.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroSchedulesUrlBuilder extends UrlBuilder {

	private static final String STATION_DEFAULT_OUTLET = "stationDefaultOutlet";
	private static final String START_FROM = "startFrom";
	private static final String START_TO = "startTo";
	
	public NitroSchedulesUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}
	
	/**
	 * The page defaults to 1. Both time bounds pass through unchanged as already-formatted
	 * strings.
	 */
	public String getScheduleUrl(String apiKey, String stationOutletId, String startFrom, String startTo) {
		return getScheduleUrl(apiKey, 1, stationOutletId, startFrom, startTo);
	}

	public String getScheduleUrl(String apiKey, int page, String stationOutletId, String startFrom, String startTo) {
		DynamicParams params = new DynamicParams();
		params.put(API_KEY, apiKey);
		// Uses the inherited PAGE_KEY instead of a local constant. Its value is "page", the same
		// key the sibling builders use.
		params.put(PAGE_KEY, Integer.toString(page));
		params.put(STATION_DEFAULT_OUTLET, stationOutletId);
		params.put(START_FROM, startFrom);
		params.put(START_TO, startTo);

		return constructUrlWithParams(params);
	}

}
