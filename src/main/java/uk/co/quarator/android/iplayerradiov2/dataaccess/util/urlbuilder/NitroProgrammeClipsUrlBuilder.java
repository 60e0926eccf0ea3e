/*
 * Builds a programme-clips URL for one tlec id, with API key, page and media set passed as named
 * parameters to the shared URL construction.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroProgrammeClipsUrlBuilder extends UrlBuilder {

    private static final String PAGE = "page";
    private static final String TLEC_ID = "tlecId";
    private static final String MEDIA_SET = "mediaSet";

    public NitroProgrammeClipsUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }
    
    public String getProgrammeClipsUrl(final String apiKey, final String tlecId, final int page, final String mediaSet) {
        
        final DynamicParams dynamicParams = new DynamicParams();

        dynamicParams.put("nitroAPIKey", apiKey);
        // The tlec id is put as given; an empty id is not rejected here.
        dynamicParams.put(TLEC_ID, tlecId);
        // The page is put as decimal text with no range check, e.g. 3 becomes "3".
        dynamicParams.put(PAGE, Integer.toString(page));
        dynamicParams.put(MEDIA_SET, mediaSet);

        return constructUrlWithParams(dynamicParams);
    }

}
