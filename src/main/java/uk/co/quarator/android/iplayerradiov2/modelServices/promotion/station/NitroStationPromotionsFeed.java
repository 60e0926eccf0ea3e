/*
 * Fetches one page of promotions for a single station from a Nitro URL and returns it as a Page of
 * Promotion. prepareRequest builds the URL from the config's Nitro API key and promoted-for format
 * plus the station id and page in Params. getModel then runs that request through a
 * NitroPromotionListTransformer, which reads the response through a string provider, and filters
 * the parsed list with PromotionUtils. Call prepareRequest first and pass its FeedRequest to
 * getModel.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion.station;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.NitroPromotionList;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.NitroPromotionListTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.utils.PromotionUtils;

public final class NitroStationPromotionsFeed extends AbstractModelFeed<Page<Promotion>> {

    /**
     * Kept so that Config is read from the context on each prepareRequest call, not once at
     * construction.
     */
    private final FeedContext feedContext;
    private final NitroPromotionListTransformer nitroPromotionsListTransformer;

    public static class Params extends ModelFeed.FeedParams{
        public String stationId;
        public int page;
    }

    public NitroStationPromotionsFeed(final FeedContext context) {
        super(context);
        this.feedContext = context;
        // The transformer reads the raw response text through this provider, which is built with
        // NitroUtils' request properties.
        final CachableProvider<String> provider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
        nitroPromotionsListTransformer = new NitroPromotionListTransformer(provider);
    }

    @Override
    public Page<Promotion> getModel(final FeedRequest request) throws BaseDataException {
        // Only the cachable's value is used; anything else it carries is dropped before
        // conversion.
        final NitroPromotionList nitroPromotionList = nitroPromotionsListTransformer.getCachable(request).value;
        // Conversion keeps only supported promotion kinds but keeps the total that Nitro reported.
        return PromotionUtils.createPromotionListFromNitroPromotionList(nitroPromotionList);
    }

    @Override
    public FeedRequest prepareRequest(final ModelFeed.FeedParams feedParams) throws UnavailableDataException {
        // A FeedParams that is not a Params throws ClassCastException here.
        final Params params = (Params) feedParams;
        final Config config = feedContext.getConfig();
        final String nitroApiKey = config.getNitroApiKey();
        final String format = config.getPromotedForFormat();
        final int page = params.page;
        final String stationId = params.stationId;
        // The station id and page go into the URL as given; no range or null checks are made here.
        final String urlString = config.getNitroStationPromotionsUrlBuilder().forStationPage(nitroApiKey, format, stationId, page);
        // The caller's storage hint is passed through, so caching of this request follows the
        // caller's choice.
        return createRequest(urlString, feedParams.storageHint);
    }
}
