/*
 * Loads one page of promotions for the PanStation promotions URL by handing both request
 * preparation and model parsing to a GenericNitroPromotionFeed, which needs only a URL from this
 * class. When the generic feed prepares a request, it calls back through urlProvider. That
 * callback builds the URL from the page number in Params, the config and the API key the generic
 * feed passes in. Callers must pass a Params instance, since the page is read through a cast.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion.panstation;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.GenericNitroPromotionFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;

public final class NitroPanStationPromotionFeed extends AbstractModelFeed<Page<Promotion>> {

    /**
     * An adapter handed to the generic feed in the constructor, so that the shared feed can reach
     * the private getUrlString; it adds no logic of its own.
     */
    private final GenericNitroPromotionFeed.UrlProvider urlProvider = new GenericNitroPromotionFeed.UrlProvider() {
        @Override
        public String getUrlString(final ModelFeed.FeedParams params, final Config config, final String apiKey) {
            return NitroPanStationPromotionFeed.this.getUrlString(params, config, apiKey);
        }
    };

    /**
     * Does all the real work: getModel and prepareRequest only forward to it.
     */
    private final GenericNitroPromotionFeed nitroPromotionFeed;

    public static class Params extends ModelFeed.FeedParams {
        public int page;
    }

    public NitroPanStationPromotionFeed(final FeedContext context) {
        super(context);
        nitroPromotionFeed = new GenericNitroPromotionFeed(context, urlProvider);
    }

    @Override
    public Page<Promotion> getModel(final FeedRequest request) throws BaseDataException {
        return nitroPromotionFeed.getModel(request);
    }

    @Override
    public FeedRequest prepareRequest(final ModelFeed.FeedParams params) throws UnavailableDataException {
        return nitroPromotionFeed.prepareRequest(params);
    }

    private String getUrlString(final ModelFeed.FeedParams params, final Config config, final String apiKey) {
        // Any FeedParams that is not a Params throws ClassCastException here. The page goes to
        // forPage unchanged, so how pages are counted is left to the URL builder.
        final int page = ((Params) params).page;
        return config.getNitroPanStationPromotionsUrlBuilder().forPage(apiKey, page);
    }
}
