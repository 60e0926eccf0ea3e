/*
 * Builds a track image URL by substituting the record id under the "recordId" key of the
 * configured base pattern. No query parameters are appended.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public class TrackImageUrlBuilder extends UrlBuilder {
	
	private static final String ID = "recordId";
	
	public  TrackImageUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}

	public String getTrackImageUrlBuilder(String recordId) {
		return new UrlPattern(configUrl.getBaseUrl()).replace(ID, recordId).build();
	}
}
