package uk.co.quarator.android.iplayerradio.dataaccess.util;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

/**
 * Interface class for objects that can provide cachable objects of a certain type.
 *
 * @param <T> The type of object that the cache holds.
 */
public interface CachableProvider <T> {
	/**
	 * Requests a cachable object.
	 * @param _request The URL request for the object.
	 * @return A wrapped instance of the object, plus information on the cache details (eTag and timeout period).
	 * @throws ModelProviderException 
	 */
	public Cachable<T> getCachable(Request _request) throws ModelProviderException;

	/**
	 * Marks a cachable object as invalid.
	 * 
	 * @param _request Identifier of the request we want to invalidate.
	 */
	public  void responseInvalid(Request _request);
}
