package uk.co.quarator.android.iplayerradio.dataaccess.util;

/**
 * Holds data that can be cached, and some information regarding that cache.
 *
 * @param <T> The type of object that is being cached.
 */
public class Cachable<T> {
	/**
	 * The object being cached.
	 */
	public T mObject;
	/**
	 * The expiry time of the cached object, as a System.currentTimeMillis() compatible value.
	 */
	public long mTimeout;
	/**
	 * The ETag of an object.
	 */
	public String mETag;
	/**
	 * The last modified data of an object.
	 */
	public String mLastModified;

    /**
     * Only the object-less constructor sets this to false; every other constructor and clone leave
     * it true.
     */
    public boolean mChanged = true;
	
    /**
     * Creates a new Cachable, requiring only the object to cache and the cache expiry time.
     * @param _object The Object we are going to cache.
     * @param _timeout The expiry time of the cached item, as a System.currentTimeMillis() compatible value.
     */
	public Cachable(T _object, long _timeout) {
		mObject = _object;
		mTimeout = _timeout;
	}
	
	/**
     * Creates a new Cachable with an ETag.
     * @param _object The Object we are going to cache.
     * @param _timeout The expiry time of the cached item, as a System.currentTimeMillis() compatible value.
     * @param _etag The object's ETag.
     */
	public Cachable(T _object, long _timeout, String _etag){
		this(_object, _timeout);
		// An ETag of "" or "null" is stored as null, so hasValidEtag treats it as absent.
		mETag = normaliseStringValue(_etag);
	}
	/**
     * Creates a new Cachable with an ETag and a last modified date.
     * @param _object The Object we are going to cache.
     * @param _timeout The expiry time of the cached item, as a System.currentTimeMillis() compatible value.
     * @param _etag The object's ETag.
     * @param _lastModified The Object's last modified date.
     */
	public Cachable(T _object, long _timeout, String _etag, String _lastModified) {
		this(_object, _timeout, _etag);
		mLastModified = normaliseStringValue(_lastModified);
	}

	/**
	 * Constructs a cachable that has been detected to have not changed, and hence no object needs to be supplied.
	 * @param _timeout The expiry time of the cached item, as a System.currentTimeMillis() compatible value.
     * @param _etag The object's ETag.
     * @param _lastModified The Object's last modified date.
	 */
	public Cachable(long _timeout, String _etag, String _lastModified){
		this(null, _timeout, _etag, _lastModified);
		mChanged = false;
	}

	/**
	 * @return Whether the cached object has expired, and hence whether a refresh is required.
	 */
	public boolean hasExpired() {
		// Strict comparison: a timeout equal to the current millisecond has not yet expired.
		return mTimeout < System.currentTimeMillis();
	}

	/**
	 * @return Whether this cachable contains information on how to refresh it.
	 */
	public boolean isRefreshable() {
		// True when either an ETag or a last modified value survived normalisation.
		return hasValidEtag() || hasValidLastModified();
	}

	/**
	 * @return Whether this cachable contains an ETag.
	 */
	public boolean hasValidEtag(){
		return mETag!=null;
	}

	/**
	 * @return Whether this cachable contains a last modified timestamp.
	 */
	public boolean hasValidLastModified(){
		return mLastModified!=null;
	}
	
	/**
	 * Turns empty strings and the text "null" into null.
	 */
	protected static String normaliseStringValue(String string){
		// Only exact "null" is cleared; "NULL" or " null" are kept as given.
		if(string!=null && (string.length()==0 || string.equals("null")))
			string = null;
		return string;
	}

	/**
	 * @return Whether the object has changed. This is false only for cachables built without an object.
	 */
	public boolean hasChanged() {
		return mChanged;
	}
	
	/**
	 * Helper method to make a Cachable of a different type, while keeping the timeout, eTag and last modified info.
	 * @param _src The old Cachable, from which we get the timeout, eTag and last modified information.
	 * @param _newObject The new Object that is being cached. 
	 * @return The new cachable of the correct generic type.
	 */
	public static <S, T> Cachable<T> clone(Cachable<S> _src, T _newObject) {
		// The source object is dropped; only timeout, ETag and last modified carry over.
		return new Cachable<T>(_newObject, _src.mTimeout, _src.mETag, _src.mLastModified);
	}
}
