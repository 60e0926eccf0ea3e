/*
 * Builds category search URLs limited to one station, in a genre form and a format form; both
 * share the API key, page and media set parameters and put the station id last.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroNetworkCategorySearchUrlBuilder extends UrlBuilder {

    private static final String STATION_ID = "stationId";
    private static final String PAGE = "page";
    private static final String GENRE = "genre";
    private static final String FORMAT = "format";
    private static final String MEDIA_SET = "mediaSet";

    public NitroNetworkCategorySearchUrlBuilder(ConfigUrl configUrl) {
        super(configUrl);
    }

    public String getNetworkCategorySearchByByGenreUrl(final String apiKey, final int page, final String mediaSet, final String[] genre,
            final String stationId) {

        final DynamicParams dynamicParams = new DynamicParams();
        
        dynamicParams.put("nitroAPIKey", apiKey);
        dynamicParams.put(PAGE, Integer.toString(page));
        dynamicParams.put(MEDIA_SET, mediaSet);
        
        // A null genre array adds no genre entries; otherwise each element is put under the same
        // "genre" key in array order, after the common parameters and before the station id.
        if (genre != null) {
            for (final String categorie : genre) {
                dynamicParams.put(GENRE, categorie);
            }
        }
        
        dynamicParams.put(STATION_ID, stationId);

        return constructUrlWithParams(dynamicParams);
    }

    public String getNetworkCategorySearchByFormatUrl(final String apiKey, final int page, final String mediaSet, final String category,
            final String stationId) {
        
        final DynamicParams dynamicParams = new DynamicParams();

        dynamicParams.put("nitroAPIKey", apiKey);
        dynamicParams.put(PAGE, Integer.toString(page));
        dynamicParams.put(MEDIA_SET, mediaSet);
        // The category argument is sent under the "format" key, so in this form it carries a
        // format value, as in NitroCategorySearchUrlBuilder.
        dynamicParams.put(FORMAT, category);
        dynamicParams.put(STATION_ID, stationId);

        return constructUrlWithParams(dynamicParams);
    }
}
