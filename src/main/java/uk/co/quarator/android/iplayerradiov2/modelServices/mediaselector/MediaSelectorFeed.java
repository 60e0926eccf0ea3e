package uk.co.quarator.android.iplayerradiov2.modelServices.mediaselector;

import java.net.URL;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.providers.CachableProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestMethod;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Feed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedRequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedModelException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.RequestHeaders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;

/**
 * Feed whose model is the raw response body as a String, fetched through the default cachable
 * provider with caller-supplied request headers.
 */
public class MediaSelectorFeed extends BaseFeed<String> {
	
	private CachableProvider<String> provider;
	protected FeedContext feedContext;
	
	public MediaSelectorFeed(FeedContext feedContext) {
		super(feedContext);
		provider = CachableProviderFactory.createDefaultProvider(feedContext);
		this.feedContext = feedContext;
	}

	public static class Params extends Feed.Params {

		public String url;
		public Map<String, String> requestProperties;

		public Params(String url, Map<String, String> requestProperties) {
			this.url = url;
			this.requestProperties = requestProperties;
		}
	};

	@Override
	public String getModel(FeedRequest request) throws FeedModelException {
		// Returns only the cached or fetched value; any metadata on the cachable is dropped.
		return provider.getCachable(request).value;
	}

	@Override
	public FeedRequest prepareRequest(Feed.Params feedParams) throws FeedRequestException {
		// Throws ClassCastException unless the caller passed this class's own Params.
		Params params = (Params) feedParams;
		URL url = UrlUtils.toUrl(params.url);

		RequestHeaders requestProperties = new RequestHeaders();
		// requestProperties must be non-null; an empty map sends the GET with no extra headers.
		for(Map.Entry<String, String> prop : params.requestProperties.entrySet()) {
			requestProperties.setHeader(prop.getKey(), prop.getValue());
		}
		
		FeedRequest request = new FeedRequest();
		request.setUrl(url);
		request.setFlags(feedParams.storageHint);
		// A fresh try token is created for every prepared request.
		request.setTryToken(createTryToken());
		request.setRequestMethod(new RequestMethod("GET", requestProperties));
		return request;
	}
}
