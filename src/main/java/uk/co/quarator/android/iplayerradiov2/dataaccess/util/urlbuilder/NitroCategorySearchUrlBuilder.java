/*
 * Builds category search URLs in two forms sharing the API key, page and media set parameters: one
 * adds any number of genre values, the other a single format value.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;

public class NitroCategorySearchUrlBuilder extends UrlBuilder {
    
    private static final String PAGE = "page";
    private static final String GENRE = "genre";
    private static final String FORMAT = "format";
    private static final String MEDIA_SET = "mediaSet";

    public NitroCategorySearchUrlBuilder(final ConfigUrl configUrl) {
        super(configUrl);
    }

    /**
     * Genres are added after the common parameters; a null array gives a URL with no genre entry,
     * and each element of a non-null array is put under the same "genre" key in order.
     */
    public String getCategorySearchByGenreUrl(final String apiKey, final int page, final String mediaSet, final String[] genre) {
        final DynamicParams dynamicParams = new DynamicParams();
        
        dynamicParams.put("nitroAPIKey", apiKey);
        dynamicParams.put(PAGE, Integer.toString(page));
        dynamicParams.put(MEDIA_SET, mediaSet);
        
        if (genre != null) {
            for (final String genreString : genre) {
                dynamicParams.put(GENRE, genreString);
            }
        }
        
        return constructUrlWithParams(dynamicParams);
    }
    
    public String getCategorySearchByFormatUrl(final String apiKey, final int page, final String mediaSet, final String broadcastFormat) {
        final DynamicParams dynamicParams = new DynamicParams();
        
        dynamicParams.put("nitroAPIKey", apiKey);
        dynamicParams.put(PAGE, Integer.toString(page));
        dynamicParams.put(MEDIA_SET, mediaSet);
        // Unlike the genre form, only a single format value can be sent.
        dynamicParams.put(FORMAT, broadcastFormat);
        
        return constructUrlWithParams(dynamicParams);
    }
}
