/*
 * Builds an availabilities URL for a set of pids, with API key, page number and media set as named
 * parameters.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroAvailabilitiesUrlBuilder extends UrlBuilder {

    private static final String PAGE = "page";
    private static final String PID_IDS = "pids";
    private static final String MEDIA_SET = "mediaSet";
    

    public NitroAvailabilitiesUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getAvailableEpisodesUrl(final String apiKey, final String[] pids, final int page, final String mediaSet) {
        
        final DynamicParams dynamicParams = new DynamicParams();
        
        dynamicParams.put("nitroAPIKey", apiKey);
        
        // A null array adds no pid entries; otherwise every pid is put under the same "pids" key,
        // in array order.
        if (pids != null) {
            for (final String pid : pids) {
                dynamicParams.put(PID_IDS, pid);
            }
        }
        
        // The page goes in as decimal text, e.g. 2 becomes "2"; no range is checked here.
        dynamicParams.put(PAGE, Integer.toString(page));
        dynamicParams.put(MEDIA_SET, mediaSet);

        return constructUrlWithParams(dynamicParams);
    }

}
