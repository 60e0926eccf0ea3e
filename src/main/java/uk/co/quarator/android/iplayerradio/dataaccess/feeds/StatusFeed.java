/*
 * Fetches and parses the service status file from a fixed URL given at construction, keeping the
 * parsed Status in the context's memory cache. The constructor stacks providers in layers. A
 * file-cached string provider feeds a StatusTransformer, which turns the text into a Status. A
 * RequestUnifier wraps the transformer, and a CacheLayer combines it with a MemoryCacheWrapper
 * over the context's memory cache. getStatus builds a request for the lazily converted URL and
 * reads through this stack.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.cache.CacheLayer;
import uk.co.quarator.android.iplayerradio.dataaccess.cache.MemoryCacheWrapper;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.CommonProviders;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.Feed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.StatusTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.RequestUnifier;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.status.Status;

/**
 * Feed to download the status file which describes the state of the service,
 * kept in the memory cache 
 */
public class StatusFeed extends Feed{

	/**
	 * Null until getUrl first converts mStatusUrlStr successfully, then reused by every later
	 * call.
	 */
	private URL mStatusUrl=null;
	private String mStatusUrlStr;
	private CachableProvider<Status> mProvider;


	public StatusFeed(String url,CachableProviderContext feedContext) {
		super(feedContext);	
		mStatusUrlStr=url;
		CachableProvider<String> byteProvider = CommonProviders.createFileCachedStringProvider(feedContext,false);
		StatusTransformer transformer=new StatusTransformer(byteProvider);
		RequestUnifier<Status> unifier=new RequestUnifier<Status>(transformer);
		MemoryCacheWrapper<Status> wrapper=new MemoryCacheWrapper<Status>(feedContext.getMemoryCache());
		CacheLayer<Status> memCache=new CacheLayer<Status>(wrapper, unifier);
		
		mProvider=memCache;

		
	}
	
	private URL getUrl() throws ModelProviderException{
		// The conversion waits until first use, so any failure from stringToUrl is thrown from
		// getStatus, not from the constructor. After a failure the field stays null and the next
		// call tries again.
		if( mStatusUrl == null){
			mStatusUrl = stringToUrl(mStatusUrlStr);
		}
		return mStatusUrl;
		
	}
	
	public Status getStatus(int storageHint) throws ModelProviderException{
		Request request = new Request();
		
		request.setUrl(getUrl());
		request.setStorageHint(storageHint);
		Cachable<Status> status=mProvider.getCachable(request);

		// A null cachable from the provider stack gives a null Status.
		return status!=null ? status.mObject : null;
	}


}
