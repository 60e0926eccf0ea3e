/*
 * Builds a programme-warning URL for any number of vpids plus the API key.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroProgrammeWarningUrlBuilder extends UrlBuilder {

    private static final String VPID = "vpid";

    public NitroProgrammeWarningUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getProgrammeWarningUrl(final String apiKey, final String[] vpids) {

        final DynamicParams dynamicParams = new DynamicParams();

        dynamicParams.put("nitroAPIKey", apiKey);
        // A null array yields a URL carrying only the API key; otherwise each vpid is put under
        // the same "vpid" key in array order.
        if (vpids != null) {
            for (final String vpid : vpids) {
                dynamicParams.put(VPID, vpid);
            }
        }

        return constructUrlWithParams(dynamicParams);
    }

}
