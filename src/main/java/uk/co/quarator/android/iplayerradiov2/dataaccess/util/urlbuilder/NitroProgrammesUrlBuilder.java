/*
 * Builds a URL fetching several programmes at once by id.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroProgrammesUrlBuilder extends UrlBuilder {

    private static final String PROGRAMME_ID = "programmeId";
    private static final String PAGE_SIZE = "pageSize";

    public NitroProgrammesUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getProgrammeUrl(final String apiKey, final String[] programmeIds) {
        final DynamicParams dynamicParams = new DynamicParams();

        dynamicParams.put("nitroAPIKey", apiKey);
        // The page size is set to the id count, e.g. four ids give "4", so every requested
        // programme fits one page; a null array throws NullPointerException here.
        dynamicParams.put(PAGE_SIZE, String.valueOf(programmeIds.length));

        // Each id is put under the same "programmeId" key, in array order.
        for (final String programmeId : programmeIds) {
            dynamicParams.put(PROGRAMME_ID, programmeId);
        }

        return constructUrlWithParams(dynamicParams);
    }
}
