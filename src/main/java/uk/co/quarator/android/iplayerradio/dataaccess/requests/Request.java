/*
 * Describes one fetch: a URL, an integer storage hint, a cache-clearance priority, an optional
 * connection timeout, the ETag and Last-Modified values for conditional requests, and a TryToken.
 * The offNetwork, skipHttpStatusCheck and uiThread queries each decode the storage hint through
 * StorageHint. Identity for equals and hashCode uses only the URL and the storage hint, so two
 * requests that differ in any other field are equal.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.requests;

import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.TryToken;
import uk.co.quarator.android.iplayerradio.util.StorageHint;

/**
 * @see uk.co.quarator.android.iplayerradio.util.StorageHint
 */

public class Request {

	private URL url;
	private int debugId;
	/**
	 * Shared by every instance; the constructor and clone each take the next value, so debug ids
	 * rise in creation order and are used only by toString.
	 */
	private static int objectCount = 0;
	private int storageHint = 0;
	private int cacheClearancePriorty = 0;
	/**
	 * Boxed so it can stay null when no timeout has been set.
	 */
	private Integer connectionTimeout = null;
	private String eTag = null;
	private String lastModified = null;
	private TryToken tryToken;

	public Request() {
		debugId = objectCount++;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public int getStorageHint() {
		return storageHint;
	}

	public void setStorageHint(int storageHint) {
		this.storageHint = storageHint;
	}

	public int getCacheClearancePriorty() {
		return cacheClearancePriorty;
	}

	public void setCacheClearancePriorty(int cacheClearancePriorty) {
		this.cacheClearancePriorty = cacheClearancePriorty;
	}

	public Integer getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(Integer connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public boolean offNetwork() {
		return StorageHint.offNetwork(this.storageHint);
	}

	public boolean skipHttpStatusCheck() {
		return StorageHint.skipHttpStatusCheck(this.storageHint);
	}

	public boolean uiThread() {
		return StorageHint.uiThread(this.storageHint);
	}

	/**
	 * Equal if both url and storageHint are equal
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o != null && o instanceof Request) {
			Request cr = (Request) o;
			// Dereferences cr.url, so the other request's URL must be set before comparing; a
			// subclass instance with the same URL and hint is also equal.
			ret = (cr.url.equals(url) && (cr.storageHint == storageHint));
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// XORs the URL hash with the raw hint value, so it uses the same fields as equals; url
		// must be non-null here too.
		return url.hashCode() ^ storageHint;
	}

	public TryToken getTryToken() {
		return tryToken;
	}

	public void setTryToken(TryToken tt) {
		this.tryToken = tt;
	}

	@Override
	public String toString() {
		return debugId + " '" + url.getPath() + "' " + storageHint;
	}

	@Override
	public Request clone() {
		// Always builds a plain Request, so a subclass field such as BitmapRequest's max size is
		// not carried into the copy.
		Request ret = new Request();
		ret.setUrl(this.url);
		ret.setStorageHint(this.storageHint);
		ret.setCacheClearancePriorty(this.cacheClearancePriorty);
		ret.setConnectionTimeout(this.connectionTimeout);
		ret.setETag(this.eTag);
		ret.setLastModified(this.lastModified);
		ret.setTryToken(this.tryToken);
		// The copy gets its own fresh debug id instead of the source's.
		ret.debugId = objectCount++;
		return ret;
	}


}
