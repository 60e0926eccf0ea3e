/*
 * Fetches a response body as an unparsed string from a caller-supplied URL with caller-supplied
 * request headers. prepareRequest must run first: it turns a Params into a FeedRequest carrying
 * the URL, the storage flags, a try token and a GET connector holding the headers. getModel then
 * hands that request to the string provider built in the constructor and returns the provider's
 * value as is, without parsing.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaselector;

import java.net.URL;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.BodyConnectionFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.RequestHeaders;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;

public class MediaSelectorFeed extends AbstractModelFeed<String> {
	
	/**
	 * Built once per feed instance from the context, so every getModel call on this instance goes
	 * through the same provider.
	 */
	private CachableProvider<String> provider;
	protected FeedContext feedContext;
	
	public MediaSelectorFeed(FeedContext feedContext) {
		super(feedContext);
		provider = ProviderFactory.defaultStringProvider(feedContext);
		this.feedContext = feedContext;
	}

	/**
	 * requestProperties must not be null, because prepareRequest iterates it without a check; pass
	 * an empty map to send no extra headers.
	 */
	public static class Params extends ModelFeed.FeedParams {

		public String url;
		public Map<String, String> requestProperties;

		public Params(String url, Map<String, String> requestProperties) {
			this.url = url;
			this.requestProperties = requestProperties;
		}
	};

	@Override
	public String getModel(FeedRequest request) throws BaseDataException {
		// Only the value field of the provider's cachable result is returned.
		return provider.getCachable(request).value;
	}

	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams feedParams) throws UnavailableDataException {
		// feedParams must be this class's Params; any other FeedParams subtype fails here with
		// ClassCastException.
		Params params = (Params) feedParams;
		URL url = UrlUtils.toUrl(params.url);

		RequestHeaders requestProperties = new RequestHeaders();
		// Each map entry becomes one header, in the map's iteration order; a Map cannot hold
		// duplicate keys.
		for(Map.Entry<String, String> prop : params.requestProperties.entrySet()) {
			requestProperties.setHeader(prop.getKey(), prop.getValue());
		}
		
		FeedRequest request = new FeedRequest();
		request.setUrl(url);
		// The storage hint comes from the inherited FeedParams field and travels as the request
		// flags.
		request.setFlags(feedParams.storageHint);
		request.setTryToken(createTryToken());
		// The method is fixed to GET, and the headers travel inside the connector rather than on
		// the request itself.
		request.setConnector(new BodyConnectionFactory("GET", requestProperties));
		return request;
	}
}
