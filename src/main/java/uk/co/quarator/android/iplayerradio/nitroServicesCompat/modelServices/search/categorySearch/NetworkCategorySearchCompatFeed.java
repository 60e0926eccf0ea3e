/*
 * Narrows the category search feed to one station. It keeps the parent's constructor and getModel,
 * so loading and mapping are unchanged, and overrides only prepareRequest. The override builds
 * URLs with the network category builder and the params' stationId. The parent's prepare methods
 * are private, so the four-argument methods here are separate public methods, not overrides.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.search.categorySearch;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroNetworkCategorySearchUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch.NetworkCategorySearchFeedParams;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class NetworkCategorySearchCompatFeed extends CategorySearchCompatFeed {

    public NetworkCategorySearchCompatFeed(FeedContext feedContext) {
        super(feedContext);
    }

    @Override
    @NotNull
    public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
        // The cast rejects plain CategorySearchFeedParams with ClassCastException. The
        // genre-or-format choice follows the same rule as the parent.
        NetworkCategorySearchFeedParams p = (NetworkCategorySearchFeedParams) params;
        return (p.genres != null && p.genres.length > 0) ? prepareGenreRequest(p.genres, p.page, p.storageHint, p.stationId) : prepareFormatRequest(p.format, p.page, p.storageHint, p.stationId);
    }

    /**
     * stationId is handed to the builder as given, null included; the key, media set and builder
     * all come from one storage-hint Config.
     */
    public Request prepareGenreRequest(String[] genres, int page, int storageHint, String stationId) throws ModelProviderException {
        Config config = mFeedContext.getConfig(storageHint);
        String apiKey = config.getNitroApiKey();
        String mediaSet = config.getMediaSetHi();
        NitroNetworkCategorySearchUrlBuilder urlBuilder = config.getNitroNetworkCategorySearchUrlBuilder();
        String url = urlBuilder.getNetworkCategorySearchByByGenreUrl(apiKey, page, mediaSet, genres, stationId);
        return createRequest(url, storageHint);
    }

    /**
     * Same as the genre method, except that it passes the single format id to the builder's format
     * method.
     */
    public Request prepareFormatRequest(String format, int page, int storageHint, String stationId) throws ModelProviderException {
        Config config = mFeedContext.getConfig(storageHint);
        String apiKey = config.getNitroApiKey();
        String mediaSet = config.getMediaSetHi();
        NitroNetworkCategorySearchUrlBuilder urlBuilder = config.getNitroNetworkCategorySearchUrlBuilder();
        String url = urlBuilder.getNetworkCategorySearchByFormatUrl(apiKey, page, mediaSet, format, stationId);
        return createRequest(url, storageHint);
    }
}
