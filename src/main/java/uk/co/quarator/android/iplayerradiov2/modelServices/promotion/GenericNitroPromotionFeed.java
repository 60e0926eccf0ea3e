/*
 * A feed that loads a page of promotions from a URL built by a caller-supplied UrlProvider.
 * prepareRequest reads the config and its Nitro API key, asks the provider for a URL, and wraps
 * that URL with the params' storage hint into a request. getModel then fetches that request
 * through a string provider wrapped by a NitroPromotionListTransformer. It converts the parsed
 * Nitro list into a Page of Promotion with PromotionUtils.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.utils.PromotionUtils;

public final class GenericNitroPromotionFeed extends AbstractModelFeed<Page<Promotion>>{
	
	/**
	 * Lets each instance of this feed choose its own endpoint and query from the params, the
	 * config and the API key.
	 */
	public interface UrlProvider {
		String getUrlString(ModelFeed.FeedParams param, Config config, String apiKey);
	}
	
	private final FeedContext feedContext;
	private final UrlProvider urlProvider;
	private final NitroPromotionListTransformer nitroPromotionsListTransformer;
	
	public GenericNitroPromotionFeed(FeedContext feedContext, UrlProvider urlProvider) {
		super(feedContext);
		this.feedContext = feedContext;
		this.urlProvider = urlProvider;
		// Built once per feed instance, so every request shares the same provider and transformer.
		CachableProvider<String> cachableStringProvider = ProviderFactory.stringProvider(
				this.feedContext,
				true,
				NitroUtils.getNitroRequestProperties());
		this.nitroPromotionsListTransformer = new NitroPromotionListTransformer(
				cachableStringProvider);
	}
	
	
	@Override
	public Page<Promotion> getModel(FeedRequest request) throws BaseDataException {
		// getCachable returns a wrapper, and its value holds the parsed Nitro promotion list that
		// is then converted.
		return PromotionUtils.createPromotionListFromNitroPromotionList(
				nitroPromotionsListTransformer.getCachable(request).value);
	}
	
	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws UnavailableDataException {
		Config config = feedContext.getConfig();
		String apiKey = config.getNitroApiKey();
		// The key is read from the config each time, so a changed config applies to the next
		// request.
		String url = urlProvider.getUrlString(params, config, apiKey);
		return createRequest(url, params.storageHint);
	}
}
