/*
 * Wraps a cached payload with an absolute expiry time in milliseconds and optional ETag and
 * Last-Modified validators. Either validator makes an entry refreshable. Empty strings and the
 * literal text "null" are stored as null, so a validator counts only when it is present. An entry
 * built without a payload is marked unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider;

import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class Cachable<T> {
	@NotNull public T mObject;
	public long mTimeout;
	public String mETag;
	public String mLastModified;
    public boolean mChanged = true;

	public Cachable(@NotNull T object, long timeout) {
		mObject = object;
		mTimeout = timeout;
	}
	
	public Cachable(T object, long timeout, String eTag) {
		this(object, timeout);
		mETag = normaliseStringValue(eTag);
	}
	
	public Cachable(T object, long timeout, String eTag, String lastModified) {
		this(object, timeout, eTag);
		mLastModified = normaliseStringValue(lastModified);
	}
	
	public Cachable(long timeout, String eTag, String lastModified) {
		this(null, timeout, eTag, lastModified);
        mChanged = false;
	}

    public boolean hasExpired(){
        // The entry expires only after its timeout: with mTimeout 5000 it is still fresh at time
        // 5000 and expired at 5001.
        return mTimeout < System.currentTimeMillis();
    }

    public boolean isRefreshable(){
        return hasValidEtag() || hasValidLastModified();
    }

    public boolean hasValidEtag(){
        return mETag != null;
    }

    public boolean hasValidLastModified(){
        return mLastModified != null;
    }


	protected static String normaliseStringValue(String value){
		if(value != null && (value.length() == 0 || value.equals("null"))){
            value = null;
        }

		return value;
	}

    public boolean hasChanged(){
        return mChanged;
    }

    @NotNull
    public static <E> Cachable<E> clone(Cachable<?> src, E object){
        return new Cachable<E>(object, src.mTimeout, src.mETag, src.mLastModified);
    }

    public T getPayload(){
        return mObject;
    }
}
