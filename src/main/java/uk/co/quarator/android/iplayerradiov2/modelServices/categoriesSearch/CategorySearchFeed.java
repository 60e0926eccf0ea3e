/*
 * Fetches one page of programmes for a category search and converts it into the app's
 * ProgrammeList. prepareRequest chooses a genre search or a format search from the params and
 * builds the URL from the config for the storage hint. getModel then fetches that URL through a
 * file-cached string provider set up with Nitro request properties, parses it with
 * NitroProgrammeListTransformer and maps the result with NitroProgrammeUtils.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categoriesSearch;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.CommonProviders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroCategorySearchUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class CategorySearchFeed extends ModelFeed<ProgrammeList>
{
    protected FeedContext mFeedContext;
    private NitroProgrammeListTransformer mNitroProgrammeListTransformer;

    public CategorySearchFeed(FeedContext feedContext)
    {
        super(feedContext);

        mFeedContext = feedContext;
        final RequestProperties props = NitroUtils.getNitroRequestProperties();
        final CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(feedContext, true, props);
        mNitroProgrammeListTransformer = new NitroProgrammeListTransformer(stringProvider);
    }

    @Override
    @NotNull
    public Request prepareRequest(Params params) throws ModelProviderException
    {
        // The cast throws ClassCastException if params is not a CategorySearchFeedParams.
        final CategorySearchFeedParams p = (CategorySearchFeedParams)params;

        // Genres win whenever the array is non-null and non-empty, and format is then ignored;
        // e.g. two genres plus a format give a genre search, while null or empty genres fall back
        // to format, even when format is null.
        final Request request = p.genres != null && p.genres.length >0 ? prepareGenreRequest(p.genres, p.page, p.storageHint) : prepareFormatRequest(p.format, p.page, p.storageHint);
        return request;
    }

    @Override
    @NotNull
    public ProgrammeList getModel(Request request) throws ModelProviderException
    {
        // The request is expected to come from prepareRequest, so its URL points at a Nitro
        // programme list that the transformer can parse.
        final Cachable<NitroProgrammeList> cachable = mNitroProgrammeListTransformer.getCachable(request);
        final NitroProgrammeList nitroProgrammeList = cachable.mObject;
        // Converts the Nitro data object into the app model; the Cachable wrapper is dropped.
        final ProgrammeList programmeList = NitroProgrammeUtils.createProgrammeList(nitroProgrammeList);
        return programmeList;
    }

    private Request prepareGenreRequest(String[] genres, final int page, final int storageHint) throws ModelProviderException
    {
        // Config is looked up for each request with its storage hint, so the API key, media set
        // and URL builder all follow that hint.
        final Config config = mFeedContext.getConfig(storageHint);
        final String apiKey = config.getNitroApiKey();
        final String mediaSet = config.getMediaSetHi();
        final NitroCategorySearchUrlBuilder nitroCategorySearchUrlBuilder = config.getNitroCategoriesEpisodeSearchUrlBuilder();
        // Page, API key and the high media set all go into the URL, so each page yields a distinct
        // URL.
        String url = nitroCategorySearchUrlBuilder.getCategorySearchByGenreUrl(apiKey, page, mediaSet, genres);
        // The storage hint is passed along with the URL so the fetch uses the same hint as the
        // config lookup.
        return createRequest(url, storageHint);
    }

    /**
     * Same steps as prepareGenreRequest, except that a single format string goes to the builder's
     * format URL method.
     */
    private Request prepareFormatRequest(String format, final int page, final int storageHint) throws ModelProviderException
    {
        final Config config = mFeedContext.getConfig(storageHint);

        final String apiKey = config.getNitroApiKey();
        final String mediaSet = config.getMediaSetHi();
        final NitroCategorySearchUrlBuilder nitroCategorySearchUrlBuilder = config.getNitroCategoriesEpisodeSearchUrlBuilder();
        String url = nitroCategorySearchUrlBuilder.getCategorySearchByFormatUrl(apiKey, page, mediaSet, format);
        return createRequest(url, storageHint);
    }

}
