/*
 * Builds station image URLs by filling the configured base pattern with an image directory, a
 * device density and a station id. No query string is added.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public class StationImagesUrlBuilder extends UrlBuilder {

	private static final String IMAGE_TYPE = "imageType";
	private static final String DENSITY = "deviceDensity";
	private static final String STATION_ID = "stationId";

	public StationImagesUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	} 
	
	public String getStationImagesUrl(StationImageDir imageType, String deviceDensity,
			String stationId) {

		String urlStr = new UrlPattern(configUrl.getBaseUrl())
				.replace(IMAGE_TYPE, getImageDirString(imageType))
				.replace(DENSITY, deviceDensity)
				.replace(STATION_ID, stationId)
				.build();
		return urlStr;
	}

	/**
	 * Maps DIAL_LARGE to "dial-large" and NAV_BAR to "nav". Every other value, currently just
	 * DIAL, falls through to "dial". A null imageType throws NullPointerException at the switch.
	 */
	private String getImageDirString(StationImageDir imageType) {
		String s;
		switch (imageType) {
			case DIAL_LARGE:
				s = "dial-large";
				break;
			case NAV_BAR:
				s = "nav";
				break;
			default: // a.k.a. StationImageDir.DIAL:
				s = "dial";
		}
		return s;
	}

	public enum StationImageDir { DIAL, DIAL_LARGE, NAV_BAR }

}
