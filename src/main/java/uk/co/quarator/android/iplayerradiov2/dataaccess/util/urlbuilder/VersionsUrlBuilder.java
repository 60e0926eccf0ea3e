/*
 * Builds a versions URL for a media set and one or more programme ids. Every id is put under the
 * same programmeId key.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class VersionsUrlBuilder extends UrlBuilder {
	
	private static final String PROGRAMME_ID = "programmeId";
	private static final String MEDIA_SET = "mediaSet";
	
	public VersionsUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}

	public String getVersionsUrl(String apiKey, String[] programmeIdArray, String mediaSet) {
		DynamicParams params = new DynamicParams();
		params.put(API_KEY, apiKey);
		params.put(MEDIA_SET, mediaSet);
		
		// A null array adds no programme id. Otherwise each id is put, in array order, under that
		// one key.
		if (programmeIdArray != null) {
			for (String programmeId : programmeIdArray) {
				params.put(PROGRAMME_ID, programmeId);
			}
		}
		
		return constructUrlWithParams(params);
	}
	
}
