/*
 * Describes one feed fetch: the URL, flag bits read through ResponseCodes, cache validators (etag
 * and last-modified), a retry policy, extra headers and the ConnectionFactory that opens the
 * connection. Requests compare by URL and flags only, and each instance carries a serial number
 * shown by toString.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ResponseCodes;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.RetryPolicy;

public class FeedRequest {
	/**
	 * Shared counter for serial numbers, bumped on each construction and again in copyInto.
	 */
	private static int instanceCount;

	private URL url;
	private int flags = 0;
	private int cacheClearancePriority = 0;
	private Integer limit = null;
	private String etag = null;
	private String lastModified = null;
	private int serial = instanceCount++;
	private RetryPolicy tryToken;
	private boolean forceRefresh = false;

	/**
	 * Defaults to a plain GET connector; setConnector swaps in another, such as
	 * BodyConnectionFactory for other methods or a body.
	 */
	private ConnectionFactory connector = new DefaultConnectionFactory();
	private Map<String, String> headers = new HashMap<String, String>();

	@Override
	public Object clone() {
		// Returns copy(), so a subclass gets a plain FeedRequest unless it overrides copy to pass
		// its own new instance to copyInto.
		return copy();
	}

	/**
	 * This check and isOffNetwork and isCacheOnly only decode the flags through ResponseCodes;
	 * they read no other field.
	 */
	public boolean isCacheable() {
		return ResponseCodes.isCacheable(flags);
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getCacheClearancePriority() {
		return cacheClearancePriority;
	}

	public void setCacheClearancePriority(int cacheClearancePriority) {
		this.cacheClearancePriority = cacheClearancePriority;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isOffNetwork() {
		return ResponseCodes.isOffNetwork(flags);
	}

	public boolean isCacheOnly() {
		return ResponseCodes.isCacheOnly(flags);
	}

	public RetryPolicy getTryToken() {
		return tryToken;
	}

	public void setTryToken(RetryPolicy tryToken) {
		this.tryToken = tryToken;
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setConnector(ConnectionFactory connector) {
		this.connector = connector;
	}

	public ConnectionFactory getConnector() {
		return connector;
	}

	@Override
	public int hashCode() {
		// Equality and the hash use only the URL and flags; etag, headers and clearance priority are ignored,
		// and a null URL throws.
		return url.hashCode() ^ flags;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if ((null != o) && (o instanceof FeedRequest)) {
			FeedRequest r = (FeedRequest) o;
			result = r.url.equals(url) && (r.flags == flags);
		}

		return result;
	}

	@Override
	public String toString() {
		// Formats as serial, quoted URL path, then flags, for example 3 '/feed' 16; a null URL
		// throws here.
		return serial + " '" + url.getPath() + "' " + flags;
	}

	public FeedRequest copy() {
		return copyInto(new FeedRequest());
	}

	/**
	 * Copy construct subclass of Request Construct an instance and then call
	 * this
	 * 
	 * @param req
	 *            new Request subclass instance
	 * @return populated new Request instance
	 */
	protected FeedRequest copyInto(FeedRequest req) {
		req.setUrl(url);
		req.setFlags(flags);
		req.setCacheClearancePriority(cacheClearancePriority);
		req.setLimit(limit);
		req.setEtag(etag);
		req.setLastModified(lastModified);
		req.setTryToken(tryToken);
		req.forceRefresh = forceRefresh;
		// The new instance already took a serial when it was constructed, so copying with the
		// counter at 5 gives serial 6 and leaves the counter at 7.
		req.serial = instanceCount++;
		// URL, try token and connector are shared by reference; the header map is not passed over,
		// so the copy keeps the empty map it was built with.
		req.setConnector(connector);

		return req;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
}
