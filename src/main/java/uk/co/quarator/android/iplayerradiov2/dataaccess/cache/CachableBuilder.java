/*
 * Assembles a valid Cachable from a value and expiry, with optional etag, last-modified and
 * revalidate settings. The setters chain, and build passes everything to Cachable's constructor,
 * which turns null, empty or "null" header strings into null.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache;

public final class CachableBuilder<T> {
	
	/**
	 * False by default, so a built Cachable is only marked for revalidation if setRevalidate(true)
	 * is called.
	 */
	private boolean revalidate = false;

	private String etag = null;

	private String lastModified = null;

	private T value;

	private long expiry;
	
	public CachableBuilder(T value, long expiry) {
		this.value = value;
		this.expiry = expiry;
	}

	public CachableBuilder<T> setRevalidate(boolean revalidate) {
		this.revalidate = revalidate;
		return this;
	}

	public CachableBuilder<T> setEtag(String etag) {
		this.etag = etag;
		return this;
	}

	public CachableBuilder<T> setLastModified(String lastModified) {
		this.lastModified = lastModified;
		return this;
	}

	public Cachable<T> build() {
		return new Cachable<T>(value, expiry, etag, lastModified, revalidate);
	}
}
