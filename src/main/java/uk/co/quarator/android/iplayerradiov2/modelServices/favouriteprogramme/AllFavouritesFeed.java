/*
 * Fetches one page of the user's favourite programmes, sorted in the requested order. The request
 * is built from the config's favourites URL builder with the RMS API headers. A 401 or 403
 * response raises NotLoggedInException. Any other response is parsed by a transformer backed by a
 * string cache provider, then turned into a Page using the config and the context's
 * high-pixel-count flag.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import java.net.HttpURLConnection;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

public final class AllFavouritesFeed extends AbstractRequestFeed<Page<Programme>> {

	private FeedContext context;
	/**
	 * The config is read once here and reused for every request URL and page build made by this
	 * feed.
	 */
	private Config config;
	private final RawRmsProgrammeTransformer rawRmsProgrammeTransformer;

	public AllFavouritesFeed(FeedContext context) {	
		super(context);
		this.context = context;
		this.config = context.getConfig();
		// The string provider from the feed context backs the transformer that parses the
		// response.
		CachableProvider<String> cache = ProviderFactory.stringProvider(context);
		rawRmsProgrammeTransformer = new RawRmsProgrammeTransformer(cache);
	}

	public static class Params extends RequestFeed.FeedParams {
		public final int page;
		/**
		 * Unlike page, this is not final.
		 */
		public SortOrder sortOrder;
		public Params(int page, SortOrder sortOrder) {
			this.page = page;
			this.sortOrder = sortOrder;
		}
	}

	@Override
	public Page<Programme> getModel(Response2 resp) throws ClientDataException, NotLoggedInException {		
		// Checked before parsing, so an error body from a 401 or 403 never reaches the
		// transformer.
		if (resp.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || resp.statusCode == HttpURLConnection.HTTP_FORBIDDEN){
			throw new NotLoggedInException();
		}
		
		// The high-pixel-count flag is passed into page creation, so the result can differ by
		// device.
		return RawRmsProgrammeUtil.createProgrammePageUsingConfig(rawRmsProgrammeTransformer.getObject(resp), config, context.hasHighPixelCount());
	}

	@Override
	public Request2 prepareRequest(RequestFeed.FeedParams params) throws MessageDataException {
		// The params must be this feed's Params, or the cast throws ClassCastException.
		Params p = (Params) params;
		return prepareRequest(p.sortOrder, p.page);
	}

	private Request2 prepareRequest(SortOrder sortOrder, int pageNumber) throws MessageDataException {
		// The sort order's paramValue and the page number go into the URL, so a null sortOrder
		// fails here.
		String url = config.getFavouritesGetAllUrlBuilder().buildSortedPageUrl(sortOrder.paramValue(), pageNumber);
		Map<String, String> headers = RmsServices.getRmsApiRequestHeaders(config);
		
		// No method or body is set, unlike the add feed, so the request uses the builder's default
		// method.
		RequestBuilder requestBuilder = RequestBuilder.forUrl(url);
		requestBuilder.withHeaders(headers);
				
		return requestBuilder.build();
	}

}
