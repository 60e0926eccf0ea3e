/*
 * Turns a search query and page number into a programme list. prepareRequest builds the search URL
 * from the config chosen by the storage hint. getModel fetches and parses that request through a
 * file-cached string provider and converts the raw list into a ProgrammeList. The context is kept
 * so each request can read configuration, and the transformer built in the constructor is shared
 * by every getModel call.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders.CommonProviders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder.NitroSearchUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class SearchFeed extends ModelFeed<ProgrammeList> {

    /**
     * Kept because prepareSearchRequest reads the config from it on every request.
     */
    protected FeedContext mFeedContext;
    /**
     * Wraps the cached string provider; getModel relies on it to turn a request into a parsed raw
     * programme list.
     */
    private NitroProgrammeListTransformer mNitroProgrammeListTransformer;

    public SearchFeed(FeedContext feedContext) {
        super(feedContext);
        mFeedContext = feedContext;
        RequestProperties props = NitroUtils.getNitroRequestProperties();
        boolean cacheIfModified = true;
        // Uses the Nitro request properties and asks for caching if modified, so repeated searches
        // can be served from the file cache.
        CachableProvider<String> stringProvider = CommonProviders.createFileCachedStringProvider(feedContext, cacheIfModified, props);
        mNitroProgrammeListTransformer = new NitroProgrammeListTransformer(stringProvider);
    }

    @NotNull
    @Override
    public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
        // Callers must pass a SearchFeedParams; any other Params type fails this cast with a
        // ClassCastException.
        SearchFeedParams p = (SearchFeedParams)params;
        return prepareSearchRequest(p.query, p.page, p.storageHint);
    }

    @NotNull
    @Override
    public ProgrammeList getModel(Request request) throws ModelProviderException {
        Cachable<NitroProgrammeList> cachable = mNitroProgrammeListTransformer.getCachable(request);
        // Only the parsed object is used; anything else the Cachable holds is ignored here.
        NitroProgrammeList nitroProgrammeList = cachable.mObject;
        ProgrammeList programmeList = NitroProgrammeUtils.createProgrammeList(nitroProgrammeList);
        return programmeList;
    }

    /**
     * Prepares the Nitro API request by constructing the url using appropriate parameters.
     *
     * @param query for the request to be made
     * @param page to search
     * @throws ModelProviderException when the provider has failed to fulfill the request for the given storage hint.
     */
    private Request prepareSearchRequest(String query, int page, int storageHint) throws ModelProviderException {
        // The storage hint picks which config is read, so the API key, media set and URL builder
        // all come from that same config.
        Config config = mFeedContext.getConfig(storageHint);
        String apiKey = config.getNitroApiKey();
        String mediaSet = config.getMediaSetHi();
        NitroSearchUrlBuilder urlBuilder = config.getNitroSearchUrlBuilder();

        String url = urlBuilder.getSearchUrl(apiKey, page, mediaSet, query);
        // Passing the storage hint on lets the base feed apply the same hint when the request is
        // served.
        return createRequest(url, storageHint);
    }
}
