/*
 * Fetches and parses the list of Category objects. The constructor chains a file-cached string
 * provider into a Gson transformer that turns the text into a Categories object. prepareRequest
 * looks up the categories asset in the end points for a storage hint. getModel passes that request
 * through the transformer and unwraps the list. Both methods return null rather than throwing when
 * end points or parsed data are missing.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.GsonStringTransformerBase;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Category;
import uk.co.quarator.android.iplayerradio.model.categories.Categories;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class CategoriesFeed extends ModelFeed<List<Category>> {
	private FeedContext mFeedContext;

	/**
	 * Public and static, so the same JSON-to-Categories parsing can be placed over any string
	 * provider, not only the one this constructor builds.
	 */
	public static CachableProvider<Categories> createCategoriesTransformer(
			CachableProvider<String> sourceProvider) {
		return new GsonStringTransformerBase<Categories>(sourceProvider,
				Categories.class);
	}

	private CachableProvider<Categories> mTransformer;

	/**
	 * getModel reads through this accessor rather than the field, so a subclass that overrides it
	 * changes where categories come from.
	 */
	protected CachableProvider<Categories> getCategoriesListProvider() {
		return mTransformer;
	}

	public CategoriesFeed(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;

		// The parsing transformer sits on top of this provider and parses whatever text it
		// returns.
		CachableProvider<String> stringProvider = CommonProviders
				.createFileCachedStringProvider(
						feedContext.getCachableProviderContext(), true);
		mTransformer = createCategoriesTransformer(stringProvider);
	}

	/**
	 * Takes only the storage hint because the categories asset needs no other input. When the
	 * context has no end points for that hint, request stays null and null is returned.
	 */
	public Request prepareRequest(int storageHint)
			throws ModelProviderException {
		Request request = null;

		// Get endpoints
		EndPoints endpoints = mFeedContext.getEndPoints(storageHint);

		if (endpoints != null) {
			Asset asset = endpoints.getCategoriesFeed();
			request = createRequest(asset, storageHint);
		}

		return (request);
	}

	/**
	 * See {@link ModelFeed#prepareRequest(ModelFeed.Params)}
	 * 
	 * @param params
	 *            Data required for this Feed.
	 */
	@Override
	public Request prepareRequest(ModelFeed.Params params)
			throws ModelProviderException {
		// Only storageHint is read, so any Params subclass works here and no cast is needed.
		return (prepareRequest(params.storageHint));
	}

	@Override
	public List<Category> getModel(Request request)
			throws ModelProviderException {
		Cachable<Categories> cachable = getCategoriesListProvider()
				.getCachable(request);
		// Both checks are needed: the provider may return no cachable at all, or one whose parsed
		// object is absent, and either case gives null.
		if (cachable != null && cachable.mObject != null) {
			return cachable.mObject.getCategories();
		}
		return null;
	}
}
