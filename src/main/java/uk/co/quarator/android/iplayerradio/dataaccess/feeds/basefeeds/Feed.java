/*
 * Base for feeds that holds the shared provider context and turns config assets into requests. The
 * URL, cache and timeout settings come from the asset, and the retry timing mixes asset overrides
 * with context defaults. Subclasses call createRequest or createTryToken while building their own
 * requests.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds;

import java.net.MalformedURLException;
import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.TryToken;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.CachableProviderContext;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;

public class Feed {
	
	protected CachableProviderContext mCachableProviderContext;

	protected Feed(CachableProviderContext context) {
		mCachableProviderContext = context;
	}
	
	protected CachableProviderContext getCachableProviderContext() {
		return mCachableProviderContext;
	}
	
	/**
	 * A bad URL string is reported as the project's MalformedURLException, which is a
	 * ModelProviderException, so callers handle one checked type.
	 */
	protected static URL stringToUrl(String urlStr) throws ModelProviderException {
		try {
			return new URL(urlStr);
		}
		catch (MalformedURLException e) {
			throw new uk.co.quarator.android.iplayerradio.exception.MalformedURLException();
		}
	}
	
	/**
	 * Will create a TryToken using asset parameters if
	 * available and otherwise falling back to the value
	 * provided by the provider context
	 */
	protected TryToken createTryToken(Asset asset) {
		// unbox parameters if possible
		long initialOnlineDelay;		
		// Asset timing values are in seconds and are converted to milliseconds, so 5 becomes 5000;
		// a null value falls back to the context value, which is used unchanged.
		Integer intObj = asset.getInitialOnlineDelay();
		if (intObj != null) {
			initialOnlineDelay = intObj * 1000;
		} else {
			initialOnlineDelay = mCachableProviderContext.getInitialOnlineDelay();
		}
		
		int onlineDelayMultiplier;
		intObj = asset.getOnlineDelayMultiplier();
		// The multiplier and the failure limit are plain counts, so they are copied without
		// scaling.
		if (intObj != null) {
			onlineDelayMultiplier = intObj;
		} else {
			onlineDelayMultiplier = mCachableProviderContext.getOnlineDelayMultiplier();
		}

		long offlineDelay;
		intObj = asset.getOfflineDelay();
		if (intObj != null) {
			offlineDelay = intObj * 1000;
		} else {
			offlineDelay = mCachableProviderContext.getOfflineDelay();
		}

		int maxConsecutiveOfflineFailures;
		intObj = asset.getMaxConsecutiveOfflineFailures();
		if (intObj != null) {
			maxConsecutiveOfflineFailures = intObj;
		} else {
			maxConsecutiveOfflineFailures = mCachableProviderContext.getMaxConsecutiveOfflineFailures();
		}
		
		long requestStartWindow;
		intObj = asset.getRequestStartWindow();
		if (intObj != null) {
			requestStartWindow = intObj * 1000;
		} else {
			requestStartWindow = mCachableProviderContext.getRequestStartWindow();
		}
		
		// The token's start time is the moment this method runs.
		long startTime = System.currentTimeMillis();

		TryToken tryToken = new TryToken(
				initialOnlineDelay,
				onlineDelayMultiplier,
				offlineDelay,
				maxConsecutiveOfflineFailures,
				startTime,
				requestStartWindow
		);
		return tryToken;
	}

	
	/**
	 * Builds a generic request; bitmap feeds use createBitmapRequest instead, which also carries a
	 * maximum size.
	 */
	protected Request createRequest(Asset asset, int storageHint) throws ModelProviderException {
		Request request = new Request();
		request.setUrl(stringToUrl(asset.getUrl()));
		request.setStorageHint(storageHint);
		request.setCacheClearancePriorty(asset.getCacheClearancePriority());
		request.setConnectionTimeout(asset.getConnectionTimeout());
		request.setTryToken(createTryToken(asset));
		return request;
	}

}
