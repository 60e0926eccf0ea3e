/*
 * Fetches and parses the categories JSON. The constructor stacks a string provider, a JSON
 * transformer and a BlockingCache, and getModel reads through that stack. prepareRequest builds
 * the request from the configured categories URL.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.categories;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache3.BlockingCache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.model.categories.CategoriesListDeserialiser;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public final class JsonCategoriesFeed extends AbstractModelFeed<CategoriesListDeserialiser> {

	private final FeedContext feedContext;
	private final CachableProvider<CategoriesListDeserialiser> provider;
	
	public JsonCategoriesFeed(final FeedContext context) {
		super(context);
		this.feedContext = context;

		final CachableProvider<String> llp = ProviderFactory.stringProvider(context, true, NitroUtils.getNitroRequestProperties());
		final JsonCategoriesListTransformer transformer = new JsonCategoriesListTransformer(llp);
		// Order of wrapping: the cache wraps the transformer, which wraps the string provider, and
		// getModel only talks to the outermost layer.
		provider = new BlockingCache<CategoriesListDeserialiser>(transformer);
	
	}


	@Override
	public CategoriesListDeserialiser getModel(final FeedRequest request) throws BaseDataException {
		return provider.getCachable(request).value;
	}

	
	@Override
	public FeedRequest prepareRequest(final ModelFeed.FeedParams params) throws UnavailableDataException {
		// Of the params only storageHint is used, and the URL is built from the config, so it does
		// not depend on the params at all.
		return prepareRequest(params.storageHint);
	}

	private FeedRequest prepareRequest(int storageHint) throws UnavailableDataException {
		final String url = feedContext.getConfig().getCategoriesUrlBuilder().buildConfigUrl(feedContext);
		return createRequest(url, storageHint);
	}


}
