/*
 * Builds an image-list URL for several pids in one request.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroImageUrlListUrlBuilder extends UrlBuilder {

    private static final String PAGE_SIZE = "pageSize";
    private static final String PID = "pid";

    public NitroImageUrlListUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getImageListUrl(final String apiKey, final String[] pids) {
        final DynamicParams dynamicParams = new DynamicParams();

        dynamicParams.put("nitroAPIKey", apiKey);
        // The page size equals the number of pids, e.g. three pids give "3", so all results fit
        // one page; a null array throws NullPointerException here, unlike builders that skip null
        // arrays.
        dynamicParams.put(PAGE_SIZE, String.valueOf(pids.length));

        for (final String pid : pids) {
            dynamicParams.put(PID, pid);
        }

        return constructUrlWithParams(dynamicParams);
    }

}
