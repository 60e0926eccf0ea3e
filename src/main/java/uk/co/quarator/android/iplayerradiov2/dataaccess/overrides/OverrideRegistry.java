package uk.co.quarator.android.iplayerradiov2.dataaccess.overrides;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * Holds per-URL overrides, each either a status emulation or a redirect through the fallback; URL
 * keys match by URL equality.
 */
public final class OverrideRegistry implements CachableProvider<ByteSource> {
	private static final String logTag;

	static {
		logTag = "uk.co.quarator.android.iplayerradiov2.dataaccess.j.c";
	}

	/**
	 * Plain HashMap with no locking, so concurrent add, clear and lookup are not guarded here.
	 */
	private final Map<URL, CachableProvider<ByteSource>> responses = new HashMap<URL, CachableProvider<ByteSource>>();
	private final CachableProvider<ByteSource> fallback;

	public boolean hasOverride(URL url) {
		return responses.containsKey(url);
	}

	public OverrideRegistry(CachableProvider<ByteSource> fallback) {
		this.fallback = fallback;
	}

	/**
	 * Get a response from the override registered for the request URL
	 * @see uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider#getCachable(uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest)
	 */
	@Override
	public Cachable<ByteSource> getCachable(FeedRequest request) throws BaseDataException {
		URL url = request.getUrl();
		CachableProvider<ByteSource> overrideResponse = responses.get(url);
		if (overrideResponse == null) {
			// Reached only when called without a prior hasOverride check, or after the mapping was
			// removed.
			throw new NotFoundException("Synthesized 404 accessing url " + url.toExternalForm());
		}
		return overrideResponse.getCachable(request);
	}

	/**
	 * Add an override from a string URL representation
	 * @param sourceUrl Source to override
	 * @param cachableBuilder Response to return for the source URL
	 * @param statusCode HTTP status code to emulate
	 * @return true if sourceUrl was a valid URL, otherwise false
	 */
	public boolean addOverrideFromUrlString(String sourceUrl, Cachable<ByteSource> cachableBuilder, int statusCode) {
		try {
			// Throws MalformedURLException for unparsable strings, which is turned into a false
			// return instead.
			URL url = new URL(sourceUrl);
			addOverride(url, cachableBuilder, statusCode);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Add a mapping from sourceUrl to an override CachableProvider, replacing any existing one
	 * @param sourceUrl URL whose requests you wish to override
	 * @param cachableBuilder Response to return for the source URL
	 * @param statusCode HTTP status code that accessing the returned CachableProvider should emulate
	 */
	public void addOverride(URL sourceUrl, Cachable<ByteSource> cachableBuilder, int statusCode) {
		CachableProvider<ByteSource> redirectFetcher = new StatusOverrideFetcher(cachableBuilder, statusCode);
		responses.put(sourceUrl, redirectFetcher);
	}

	/**
	 * Add a mapping from sourceUrl to a RedirectFetcher, replacing any existing one
	 * @param sourceUrl URL whose requests you wish to override
	 * @param overriddenUrl URL you wish requests to be sent to instead of sourceUrl
	 */
	public void redirect(URL sourceUrl, URL overriddenUrl) {
		// Redirects go to the fallback given at construction, not back through this registry, so a
		// redirect target is never itself overridden.
		CachableProvider<ByteSource> redirectFetcher = new RedirectFetcher(overriddenUrl, fallback);
		responses.put(sourceUrl, redirectFetcher);
	}

	/**
	 * Clear all mappings currently configured in this registry
	 */
	public void clear() {
		Logger.debug(logTag, "Clearing the overridden responses");
		responses.clear();
	}

	@Override
	public void responseInvalid(FeedRequest requestCachable) {
		// No implementation so there is nothing to invalidate
	}

}
