/*
 * Fetches one page of the user's follows in the requested sort order and converts the reply into a
 * Page of Follow models. FollowsServiceImpl builds it with a Params that holds the page number and
 * sort order, and runs it through a BBCHttpClientTask. prepareRequest makes a GET request with the
 * RMS api headers, and getModel parses the response. Parsing goes through a RawFollowsTransformer
 * backed by a string provider, and RawFollowsUtil then builds the page with a thumbnail size
 * chosen from the context.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

/**
 * Responsible for getting a page of user follows from the RMS api.
 */
public final class AllFollowsFeed extends AbstractRequestFeed<Page<Follow>> {
	private FeedContext context;
	/**
	 * Turns the response into raw follows; it is built once per feed, around a string provider
	 * from the context.
	 */
	private final RawFollowsTransformer rawFollowsTransformer;
	/**
	 * Taken once at construction, whereas the add and is-following feeds read the config on every
	 * request.
	 */
	private uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config config;

	public AllFollowsFeed(FeedContext context) {
		super(context);
		this.context = context;
		this.config = context.getConfig();
		CachableProvider<String> rawFollowsProvider = ProviderFactory.stringProvider(context);
		rawFollowsTransformer = new RawFollowsTransformer(rawFollowsProvider);
	}

	@Override
	public Page<Follow> getModel(Response2 response) throws ClientDataException, NotLoggedInException {
		int statusCode = response.statusCode;
		// A 401 or 403 ends with NotLoggedInException before the body is handed to the
		// transformer.
		if(statusCode == 401 || statusCode == 403) throw new NotLoggedInException();
		// The hi thumbnail size is used when hasHighPixelCount() is true, otherwise the lo size.
		return RawFollowsUtil.createFollowsPage(rawFollowsTransformer.getObject(response),
				context.hasHighPixelCount() 
				? config.getThumbnailImageSizeHi()
				: config.getThumbnailImageSizeLo());
	}

	@Override
	public Request2 prepareRequest(RequestFeed.FeedParams params) throws MessageDataException {
		Params p = (Params) params;
		return prepareRequest(p.storageHint, p.page, p.sortOrder);
	}

	private Request2 prepareRequest(int storageHint, int pageNumber, SortOrder sortOrder) throws MessageDataException {
		// The sort order's string form is lower-cased, then placed in the url together with the
		// page number.
		String baseUrl = config.getFollowsGetAllUrlBuilder().buildSortedPageListUrl(sortOrder.toString().toLowerCase(), pageNumber);
		Map<String, String> headers = RmsServices.getRmsApiRequestHeaders(config);
		RequestBuilder requestBuilder = RequestBuilder.forUrl(baseUrl);
		requestBuilder.withHeaders(headers);
		return requestBuilder.build();
	}
	
	public static class Params extends RequestFeed.FeedParams {
		public final int page;
		public final SortOrder sortOrder;

		public Params(int page, SortOrder sortOrder) {
			this.page = page;
			this.sortOrder = sortOrder;
		}
	}

}
