/*
 * Fetches a Request over HTTP and wraps the response as a Cachable of bytes for a caching layer.
 * getCachable first refuses off-network or UI-thread requests and checks the optional status
 * checker and the context's network flag. It then opens a connection with conditional headers,
 * cookies and extra properties. getCachableFromConnection maps the status code: 304 gives a
 * body-less Cachable that reuses the request's validators, 200 gives one whose bytes are read
 * lazily, and other codes throw. The expiry comes from the last Cache-Control header, or from the
 * context default.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProviderContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.AppKilledException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HTTPErrorStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HTTPNotAuthorizedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.InvalidStorageHintException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotConnectedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ServerErrorException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.status.Status;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradiov2.util.Log;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class NetworkAccessor implements CachableProvider<ByteProvider> {

	private static final String	TAG				= NetworkAccessor.class.getCanonicalName();

	/**
	 * MISSING_CACHE_TIME marks that the headers gave no lifetime, which triggers the default.
	 * PRIVATE_CACHE_TIME makes the response expire immediately.
	 */
	protected static final long	MISSING_CACHE_TIME	= -1;
	protected static final long	PRIVATE_CACHE_TIME	= 0;

	private String				mUserAgent;
	private long				mDefaultExpiryTime;
	private int					mConnectionTimeout;
	private StatusChecker		mStatusChecker;

	private CachableProviderContext	mContext		= null;
	
	RequestProperties			mRequestProperties;

	private static final String S_MAX_AGE = "s-max-age";
	private static final String CACHE_CONTROL	= "Cache-Control";
	private static final String MAX_AGE_KEY		= "max-age";
	private static final String MUST_REVALIDATE	= "must-revalidate";
	private static final String NO_CACHE	= "no-cache";
	/**
	 * Stored for directives that have no "=", so that containsKey and non-null get checks still
	 * find flags such as no-cache.
	 */
	private static final String NO_VAL	= "no_val";

	/**
	 * If checkStatus is false, no status checker is taken from the context, though
	 * setStatusChecker can still supply one later. Nothing is read when the context is null.
	 */
	public NetworkAccessor(CachableProviderContext context, boolean checkStatus, RequestProperties requestProperties) {
		if (context != null) {
			if (checkStatus) {
				mStatusChecker = context.getStatusChecker();
			}
			mDefaultExpiryTime = context.getDefaultCacheTimeout();
			mConnectionTimeout = context.getDefaultConnectionTimeout();
			mUserAgent = context.getUserAgent();
			mContext = context;
			mRequestProperties = requestProperties;
		}
	}

	/**
	 * Applied to every connection that getConnectionForUrl opens. The timeout is in milliseconds,
	 * as URLConnection expects.
	 */
	private void setConnectionDefaultProperties(URLConnection urlConnection) {
		urlConnection.addRequestProperty("User-Agent", mUserAgent);
		urlConnection.setConnectTimeout(mConnectionTimeout);
	}

	@Override
	@NotNull
	public Cachable<ByteProvider> getCachable(Request request) throws ModelProviderException {

		// Requests that must not touch the network, or that run on the UI thread, are refused
		// before any network work.
		if (request.offNetwork() || request.uiThread()) {
			throw new InvalidStorageHintException();
		}

		// If checkStatus returns false, the call aborts with AppKilledException before any
		// connection is opened.
		if (mStatusChecker != null) {
			if (!mStatusChecker.checkStatus()) {
				throw new AppKilledException(new Status());
			}
		}

		if (!mContext.isNetworkAvailable()) {
			throw new NotConnectedException();
		}

		URL url = request.getUrl();
		String lastModified = request.getLastModified();
		String etag = request.getETag();

		String requestMethod = "GET";
		Map<String, String> cookies = null;

		// A plain Request always uses GET with no cookies. Only an HTTPRequest can change the
		// method or add cookies.
		if (request instanceof HTTPRequest) {
			HTTPRequest httpRequest = (HTTPRequest) request;
			requestMethod = httpRequest.getHTTPRequestMethod();
			cookies = httpRequest.getCookies();
		}

		HttpURLConnection urlConnection = getConnectionForUrl(url, lastModified, etag, requestMethod);

		// add any cookies
		if (cookies != null) {
			setCookies(urlConnection, cookies);
		}

		// set any request properties
		if (mRequestProperties != null) {
			// These use setRequestProperty, so they replace any same-named header added earlier,
			// such as User-Agent. Cookies and conditional headers are added instead.
			setRequestProperties(urlConnection, mRequestProperties);
		}

		String resource = request.getUrl().toExternalForm();
		// Any IOException or ModelProviderException disconnects the connection before it is
		// rethrown. On success the connection stays open, and for a 200 the byte provider closes
		// it after reading.
		try {
			urlConnection.connect();
			return getCachableFromConnection(request, urlConnection, resource);
		} catch (IOException e) {
			urlConnection.disconnect();
			throw new ServerErrorException("IO Exception in NetworkAccessor", e);
		} catch (ModelProviderException e) {
			urlConnection.disconnect();
			throw e;
		}
	}

	private Cachable<ByteProvider> getCachableFromConnection(Request request, HttpURLConnection connection, String resource) throws IOException, ModelProviderException {
		// The expiry is computed before the status is checked, so a 304 receives a fresh expiry
		// just as a 200 does.
		long expires = getExpiryTimeFromHeaders(connection);
		int status = connection.getResponseCode();
		Cachable<ByteProvider> cachable;
		if(status == 304){
			// A 304 has no body, so the Cachable gets only the new expiry plus the request's own
			// ETag and Last-Modified.
			cachable = new Cachable<ByteProvider>(expires, request.getETag(), request.getLastModified());
		}else if (status == 200){
			 cachable = getFullCachableFromConnection(connection, expires);
		}else if (status == 404){
			throw new NotFoundException("404 accessing url " + resource);
		}else if (status == 401){
			throw new HTTPNotAuthorizedException("401 accessing url " + resource);
		}else{
			// Any other status, for example 500, ends in HTTPErrorStatusException, which carries
			// the code.
			throw new HTTPErrorStatusException("Neither 304 nor 200 returned", status);
		}
		return cachable;
	}

	/**
	 * The validators come from this response's headers, so a later request can send them back as
	 * If-None-Match and If-Modified-Since. The body is not read here.
	 */
	private Cachable<ByteProvider> getFullCachableFromConnection(HttpURLConnection connection, long expires) {
		String etag = connection.getHeaderField("ETag");
		String lastModified = connection.getHeaderField("Last-Modified");
		ByteProvider bytes = new HTTPConnectionByteProvider(connection);
		Cachable<ByteProvider> cachable = new Cachable<ByteProvider>(bytes, expires, etag, lastModified);
		return cachable;
	}

	/**
	 * Joins all entries into one Cookie header in map iteration order, with values not escaped.
	 * For example, {a=1, b=2} becomes "a=1; b=2". An empty map still adds an empty Cookie header.
	 */
	private void setCookies(HttpURLConnection urlConnection, Map<String, String> cookies) {
		StringBuilder str = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			if (first) {
				first = false;
			} else {
				str.append("; ");
			}
			str.append(cookie.getKey());
			str.append("=");
			str.append(cookie.getValue());
		}
		urlConnection.addRequestProperty("Cookie", str.toString());
	}

	void setRequestProperties(URLConnection connection, RequestProperties properties) {
		if (properties != null) {
			Map<String, String> map = properties.getRequestProperties();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	@NotNull
	private HttpURLConnection getConnectionForUrl(URL url, String lastModified, String eTag, String method) throws ModelProviderException {
		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			// setRequestMethod rejects an unknown method name with a ProtocolException, which is
			// an IOException and so becomes ServerErrorException.
			urlConnection.setRequestMethod(method);
			setConnectionDefaultProperties(urlConnection);
		} catch (IOException e) {
			throw new ServerErrorException(e);
		}

		// These conditional headers let the server answer 304 when the cached copy is still
		// current.
		if (lastModified != null) {
			Log.d(TAG, "setting last modified header to " + lastModified);
			urlConnection.addRequestProperty("If-Modified-Since", lastModified);
		}
		if (eTag != null) {
			Log.d(TAG, "setting etag modified header to " + eTag);
			urlConnection.addRequestProperty("If-None-Match", eTag);
		}
		return urlConnection;
	}

	/**
	 * Returns an absolute time in milliseconds: the relative lifetime plus now. "max-age=60" gives
	 * now+60000. "private" gives now. A missing header, or one with no lifetime directive, gives
	 * -1, so the default is used. A parse failure such as "max-age=abc" is logged and also falls
	 * back to the default.
	 */
	long getExpiryTimeFromHeaders(HttpURLConnection connection) throws IOException {
		Map<String, List<String>> headers = connection.getHeaderFields();
		long expires = MISSING_CACHE_TIME;
		if (headers != null) {
			// Check for Cache-Control header, using the last one in the list
			List<String> list = headers.get(CACHE_CONTROL);
			if (list != null && !list.isEmpty()) {
				try {
					// When several Cache-Control headers are present, only the last one counts.
					String header = list.get(list.size() - 1);
					expires = getExpiryTimeForHeader(header);
				} catch (Exception e) {
					Log.e(TAG, "error parsing cache control headers", e);
				}
			}
		}
		if (expires == MISSING_CACHE_TIME) {
			Log.w(TAG, "Expiry time is missing, setting default expiry time for resource " + mDefaultExpiryTime);
			expires = mDefaultExpiryTime;
		}
		return expires + System.currentTimeMillis();
	}

	/**
	 * Returns the first Last-Modified value, or null if there is none.
	 */
	String getLastModifiedFromHeaders(HttpURLConnection connection) {
		Map<String, List<String>> headers = connection.getHeaderFields();
		String toRet = null;
		if (headers != null) {
			List<String> list = headers.get("Last-Modified");
			if (list != null && !list.isEmpty()) {
				try {
					toRet = list.get(0);
				} catch (Exception e) {
					Log.e(TAG, "error parsing cache control headers", e);
				}
			}
		}
		return toRet;
	}

	/**
	 * Maps one Cache-Control value to a lifetime in milliseconds. private gives 0. max-age=N gives
	 * N*1000. must-revalidate, no-cache or s-max-age=0 gives 0. Anything else gives -1. max-age
	 * wins over no-cache when both appear, and "public, max-age=300" gives 300000. Directive names
	 * are matched case-sensitively.
	 */
	protected long getExpiryTimeForHeader(String string) {
		HashMap<String, String> kvps = getCacheTimeKVPs(string);
		long time = PRIVATE_CACHE_TIME;
		if (!kvps.containsKey("private")) {
			String maxAgeTime = kvps.get(MAX_AGE_KEY);
			if (maxAgeTime != null) {
				time = 1000 * Long.parseLong(maxAgeTime);
			} else if(requiresRevalidation(kvps)){ // If certain cache control headers are present without a max-age flag, force revalidation each time
				time = 0;
			} else {
				time = -1; // header does not define cache lifetime or require revalidation
			}
		}
		return time;
	}

	/**
	 * "max-age=60, must-revalidate" yields {max-age: "60", must-revalidate: no_val}. Only the
	 * exact separator ", " splits directives, and a later duplicate key replaces an earlier one.
	 */
	protected HashMap<String, String> getCacheTimeKVPs(String string) {
		HashMap<String, String> ret = new HashMap<String, String>();
		String[] split = string.split(", ");
		for (String kvp : split) {
			String[] tmp = kvp.split("=");
			String key = tmp[0];
			ret.put(key, tmp.length > 1 ? tmp[1] : NO_VAL);
		}
		return ret;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		mConnectionTimeout = connectionTimeout;
	}

	/**
	 * Returning false makes getCachable throw AppKilledException. checkStatus may also throw on
	 * its own.
	 */
	public interface StatusChecker {
		public boolean checkStatus() throws ModelProviderException;
	}

	public void setStatusChecker(StatusChecker statusChecker) {
		this.mStatusChecker = statusChecker;
	}

	@Override
	public void responseInvalid(Request request) {
		Log.e(TAG, "Response invalid for resource " + request.getUrl().toExternalForm());
	}

	/**
	 * Any one of the three directives is enough. s-max-age must equal the string "0" exactly.
	 */
	private boolean requiresRevalidation(HashMap<String, String> kvps) {
		boolean requiresRevalidation = false;
		if(kvps.get(MUST_REVALIDATE) != null){
			requiresRevalidation = true;
		} else if(kvps.get(NO_CACHE) != null){
			requiresRevalidation = true;
		} else if(kvps.get(S_MAX_AGE) != null && kvps.get(S_MAX_AGE).equals("0")){
			requiresRevalidation = true;
		}
		return requiresRevalidation;
	}
}
