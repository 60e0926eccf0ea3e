/*
 * Builds HTTP requests for the favourites endpoints, giving subclasses one helper per HTTP verb
 * that all lead into a single private builder. The constructor keeps the feed context, which the
 * builder later queries for cookies. It also asks the context's cachable provider context for a
 * network accessor, held in mProvider. Each request carries the verb, the cookies looked up for
 * the asset's URL, the URL itself, the caller's storage hint, and the asset's cache clearance
 * priority, connection timeout and try token.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.util.Map;

import uk.co.quarator.android.iplayerradio.dataaccess.HTTPRequest;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;

public abstract class FavouritesFeed extends ModelFeed
{
	private static final String PARAM_GET = "GET";
	private static final String PARAM_PUT = "PUT";
	private static final String PARAM_DELETE = "DELETE";
	private static final String PARAM_POST = "POST";
	
	/**
	 * Network accessor created once per feed from the context; subclasses reach it through this
	 * protected field.
	 */
	protected CachableProvider<ByteProvider> mProvider;
	/**
	 * Kept here so the request builder and subclasses can fetch cookies, endpoints and config from
	 * it.
	 */
	protected FeedContext mFeedContext;
	
	public FavouritesFeed(FeedContext context)
	{
		super(context);
		
		mFeedContext = context;
		mProvider = context.getCachableProviderContext().createNetworkAccessor();
	}

	protected Request createHttpPostRequest(Asset resolvedAsset, int storageHint) throws ModelProviderException
	{
		return createHttpRequest(resolvedAsset, storageHint, PARAM_POST);
	}
	
	protected Request createHttpGetRequest(Asset resolvedAsset, int storageHint) throws ModelProviderException
	{
		return createHttpRequest(resolvedAsset, storageHint, PARAM_GET);
	}
	
	protected Request createHttpPutRequest(Asset resolvedAsset, int storageHint) throws ModelProviderException
	{
		return createHttpRequest(resolvedAsset, storageHint, PARAM_PUT);
	}

	protected Request createHttpDeleteRequest(Asset resolvedAsset, int storageHint) throws ModelProviderException
	{
		return createHttpRequest(resolvedAsset, storageHint, PARAM_DELETE);
	}
	
	/**
	 * Only the four wrappers above call this private builder, so the method string is always one
	 * of the four constants.
	 */
	private Request createHttpRequest(Asset resolvedAsset, int storageHint, String httpRequestMethod) throws ModelProviderException
	{
		HTTPRequest request = new HTTPRequest();
		// Cookies are looked up with the same URL string that becomes the request URL, so they
		// belong to the address actually called.
		Map<String, String> cookies = mFeedContext.getCookies(resolvedAsset.getUrl());		
		
		request.setHTTPRequestMethod(httpRequestMethod);
		request.setCookies(cookies);
		request.setUrl(stringToUrl(resolvedAsset.getUrl()));
		request.setStorageHint(storageHint);
		request.setCacheClearancePriorty(resolvedAsset.getCacheClearancePriority());
		request.setConnectionTimeout(resolvedAsset.getConnectionTimeout());
		
		// The try token is derived from the resolved asset by the inherited createTryToken.
		request.setTryToken(createTryToken(resolvedAsset));
		return request;
	}

}
