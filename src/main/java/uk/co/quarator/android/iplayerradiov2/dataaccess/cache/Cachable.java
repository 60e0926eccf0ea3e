package uk.co.quarator.android.iplayerradiov2.dataaccess.cache;

/** 
 * An abstraction of cached values.
 * This class abstracts common cached item related concepts
 *
 * @param <T> type of the cached value
 */
public final class Cachable<T> {

	public long expiry;
	public T value;
	public String etag;
	public String lastModified;
	public boolean revalidate;
	public boolean valid;
	
	protected Cachable(long expiry, String etag, String lastModified) {
		this(null, expiry, etag, lastModified, false);
		// The delegated constructor sets valid to true, so it must be reset here; an instance
		// built this way carries only expiry and validators.
		valid = false;
	}
	
	protected Cachable(T value, long expiry, String etag, String lastModified, boolean revalidate) {
		this.valid = true;
		this.value = value;
		this.expiry = expiry;
		this.revalidate = revalidate;
		// Null, empty and the literal string "null" all become null, so hasEtag and
		// hasLastModified only see usable header values.
		this.etag = cleanHeader(etag);
		this.lastModified = cleanHeader(lastModified);
	}

	/**
	 * Expired means the expiry instant, in epoch milliseconds, is strictly before now; an entry is
	 * still fresh at exactly its expiry time.
	 */
	public boolean isExpired() {
		return expiry < System.currentTimeMillis();
	}
	
	public boolean hasValidator() {
		return hasEtag() || hasLastModified();
	}
	
	public boolean hasEtag() {
		return etag != null;
	}
	
	public boolean hasLastModified() {
		return lastModified != null;
	}
	
	protected static String cleanHeader(String header) {
		return (header == null || header.isEmpty() || header.equals("null")) ? null : header;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * Returns a new cached object where the metadata from the previous Cachable 
	 * is retained
	 */
	public static <E> Cachable<E> withValue(Cachable<?> cachable, E value) {
		return new CachableBuilder<E>(value, cachable.expiry)
							.setEtag(cachable.etag)
							.setLastModified(cachable.lastModified)
							.setRevalidate(cachable.revalidate)
							.build();
	}

	/**
	 * Returns the contained value
	 */
	public T getValue() {
		return value;
	}
	
}
