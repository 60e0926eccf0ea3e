/*
 * Builds a Cachable that holds only an expiry and validators. Cachable's three-argument
 * constructor leaves its value null and marks it invalid, so CachingProvider.refreshCached sends
 * it to the fetcher's revalidateCachable instead of addCachable.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache;

public final class EmptyCachableBuilder<T> {

	private String etag = null;

	private String lastModified = null;

	private long expiry;
	
	public EmptyCachableBuilder(long expiry) {
		this.expiry = expiry;
	}

	public EmptyCachableBuilder<T> setEtag(String etag) {
		this.etag = etag;
		return this;
	}

	public EmptyCachableBuilder<T> setLastModified(String lastModified) {
		this.lastModified = lastModified;
		return this;
	}
	
	public Cachable<T> build() {
		return new Cachable<T>(expiry, etag, lastModified);
	}
}
