/*
 * Emulates an HTTP outcome for an overridden URL: the configured status code decides whether
 * getCachable returns the fixed response or throws the matching data exception. Each successful
 * call returns the same response object. responseInvalid does nothing, so the response is never
 * refreshed.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.overrides;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HttpStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnauthorizedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * A Fetcher that returns a mocked response for any URL
 */
class StatusOverrideFetcher implements CachableProvider<ByteSource> {
	private static final String logTag;

	static {
		logTag = "uk.co.quarator.android.iplayerradiov2.dataaccess.j.a";
	}

	private Cachable<ByteSource> overrideResponse;
	private int statusCode;

	/**
	 * Construct a new StatusOverrideFetcher
	 * @param overrideResponse Response to return in the event of a 200 or 304
	 * @param statusCode Status code that getCachable() should emulate
	 */
	public StatusOverrideFetcher(Cachable<ByteSource> overrideResponse, int statusCode) {
		this.overrideResponse = overrideResponse;
		this.statusCode = statusCode;
	}

	@Override
	public Cachable<ByteSource> getCachable(FeedRequest request) throws HttpStatusException {
		URL url = request.getUrl();

		// Codes 200 and 304 both count as success and return the stored response, while 404 and
		// 401 map to their own exceptions. Any other code, for example 500, reaches the default
		// branch and throws a generic HttpStatusException that carries that code.
		switch (statusCode) {
		case 200:
			// fallthrough
		case 304: {
			Logger.debug(logTag, "Returning overridden response for " + url.toExternalForm());
			return overrideResponse;
		}
		case 404: {
			Logger.debug(logTag, "Throwing 404 exception " + url.toExternalForm());
			throw new NotFoundException("Synthesized 404 accessing url " + url.toExternalForm());
		}
		case 401: {
			Logger.debug(logTag, "Throwing not auth exception " + url.toExternalForm());
			throw new UnauthorizedException("401 accessing url " + url.toExternalForm());
		}
		default: {
			Logger.debug(logTag, "Throwing status exception " + url.toExternalForm());
			// The message names only the success codes, so the emulated code is available from the
			// exception's status value rather than from its text.
			throw new HttpStatusException("Neither 304 nor 200 returned", statusCode);
		}
		}
	}

	@Override
	public void responseInvalid(FeedRequest request) {
	}
}
