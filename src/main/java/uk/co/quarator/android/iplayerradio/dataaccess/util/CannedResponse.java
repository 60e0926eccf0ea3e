package uk.co.quarator.android.iplayerradio.dataaccess.util;

import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.HTTPErrorStatusException;
import uk.co.quarator.android.iplayerradio.exception.HTTPNotAuthorizedException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.NotFoundException;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Simple class to enable canned responses to URL requests, to allow testing under different (simulated) situation.
 */
class CannedResponse implements CachableProvider<ByteProvider>{
	/**
	 * Returned as is for every URL; the request is only used for its URL in log and exception
	 * text.
	 */
	private Cachable<ByteProvider> cachable;
	private int statusCode;
    private static final String TAG = CannedResponse.class.getName();

	/**
	 * @param _cachable The Cachable to return should a request for the appropriate URL be made.
	 * @param _statusCode The status code to return should a request for the appropriate URL be made.
	 */
	public CannedResponse(Cachable<ByteProvider> _cachable, int _statusCode){
		cachable = _cachable;
		statusCode = _statusCode;
	}
	
	@Override
	public Cachable<ByteProvider> getCachable(Request _request)
			throws ModelProviderException {
		final URL url = _request.getUrl();
		// 200 and 304 both return the canned cachable unchanged; any other code throws.
		switch(statusCode){
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_NOT_MODIFIED:
		    Log.d(TAG, "Returning overriden response for " + url.toExternalForm());
			return cachable;
		case HttpURLConnection.HTTP_UNAUTHORIZED:
		    Log.d(TAG, "Throwing not auth exception " + url.toExternalForm());
			// 401 becomes HTTPNotAuthorizedException so callers see the same type as a real
			// unauthorised reply.
			throw new HTTPNotAuthorizedException("401 accessing url " + url.toExternalForm());
		case HttpURLConnection.HTTP_NOT_FOUND:
		    Log.d(TAG, "Throwing 404 exception " + url.toExternalForm());
			throw new NotFoundException("Synthesized 404 accessing url " + url.toExternalForm());
		default:
	        Log.d(TAG, "Throwing status exception " + url.toExternalForm());
			// Any code other than 200, 304, 401 or 404 ends here and carries the status code.
			throw new HTTPErrorStatusException("Neither " + HttpURLConnection.HTTP_NOT_MODIFIED + " nor " + HttpURLConnection.HTTP_OK + " returned", statusCode);
		}
	}

	/**
	 * Nothing to invalidate, since the response is fixed.
	 */
	@Override
	public void responseInvalid(Request _request) {
	}

}
