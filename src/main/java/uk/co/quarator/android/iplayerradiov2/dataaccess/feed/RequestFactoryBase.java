package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import java.net.URL;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CacheSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.RetryPolicy;

/**
 * Superclass for feeds and providers. Handles common details of construction of
 * FeedRequests from the cache settings.
 */
public class RequestFactoryBase {
	protected CacheSettings cachableProviderContext;

	protected RequestFactoryBase(CacheSettings cachableProviderContext) {
		this.cachableProviderContext = cachableProviderContext;
	}

	/**
	 * Builds a fresh RetryPolicy from the current cache settings each time, so every request sees
	 * the values at the time it was created.
	 */
	protected RetryPolicy createTryToken() {
		long initialDelay = cachableProviderContext.getInitialOnlineDelay();
		// The online delay multiplier is passed in the multiplier position of the RetryPolicy constructor;
		// keep the argument order in step with that constructor.
		int multiplier = cachableProviderContext.getOnlineDelayMultiplier();
		long backoffDelay = cachableProviderContext.getOfflineDelay();
		int maxRetries = cachableProviderContext.getMaxConsecutiveOfflineFailures();
		// The settings' request start window is passed as the maximum duration, counted from the real
		// wall-clock time.
		long maxDuration = cachableProviderContext.getRequestStartWindow();
		long realNow = System.currentTimeMillis();

		return new RetryPolicy(initialDelay, multiplier, backoffDelay, maxRetries, realNow, maxDuration);
	}

	/**
	 * Throws UnavailableDataException when the URI cannot be turned into a URL, before any request
	 * fields are set.
	 */
	protected FeedRequest createRequest(String uri, int flags) throws UnavailableDataException {
		FeedRequest request = new FeedRequest();

		URL url = UrlUtils.toUrl(uri);
		request.setUrl(url);
		request.setFlags(flags);
		request.setTryToken(createTryToken());

		return request;
	}

	protected FeedRequest createRequestWithCustomHeaders(String uri, int flags, Map<String, String> headers)
			throws UnavailableDataException {
		FeedRequest request = createRequest(uri, flags);
		// Replaces the request's default empty header map with the caller's map itself, without
		// copying it.
		request.setHeaders(headers);
		return request;
	}

	/**
	 * Leaves the URL null; the caller must set it before hashCode, equals or toString are used.
	 */
	protected FeedRequest createRequest(int flags) {
		FeedRequest request = new FeedRequest();
		request.setFlags(flags);
		request.setTryToken(createTryToken());

		return request;
	}
};
