/*
 * Fetches a request's URL over HTTP and wraps the outcome in a Cachable whose expiry comes from
 * the response's Cache-Control header. getCachable first runs the optional status checker and a
 * network availability check. It then opens a connection through getConnectionForUrl with
 * conditional headers and any cookies, and maps the response code to a Cachable or an exception.
 * getExpiryTimeFromHeaders, getExpiryTimeForHeader, getCacheTimeKVPs and requiesRevalidation turn
 * the first Cache-Control value into an absolute expiry time. The settings read from the provider
 * context in the constructor are shared by every request.
 */
package uk.co.quarator.android.iplayerradio.dataaccess;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.CachableProviderContext;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.HTTPErrorStatusException;
import uk.co.quarator.android.iplayerradio.exception.HTTPNotAuthorizedException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.NotConnectedException;
import uk.co.quarator.android.iplayerradio.exception.NotFoundException;
import uk.co.quarator.android.iplayerradio.exception.ServerErrorException;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.Network;

/**
 * Resource accessor that accesses resources from the network.
 */
public class NetworkAccessor implements CachableProvider<ByteProvider> {
	private static final String TAG = NetworkAccessor.class.getCanonicalName();

	private static final String CACHE_CONTROL = "Cache-Control";
	private static final String MAX_AGE_KEY = "max-age";

	private static final String S_MAX_AGE = "s-max-age";
	private static final String MUST_REVALIDATE = "must-revalidate";
	private static final String NO_CACHE = "no-cache";
	/**
	 * Relative lifetime in milliseconds that means the resource expires at once; it is returned
	 * for private and revalidation-only responses.
	 */
	private static final long PRIVATE_CACHE_TIME = 0;
	/**
	 * Marks that no usable lifetime was found; getExpiryTimeFromHeaders replaces it with
	 * mDefaultExpiryTime.
	 */
	private static final long MISSING_CACHE_TIME = -1;
	private StatusChecker mStatusChecker;
	private long mDefaultExpiryTime;
	private int mConnectionTimeout;
	private String mUserAgent;
	private Context mContext;
	/**
	 * Stored in getCacheTimeKVPs for directives without '=', so that non-null lookups still find
	 * bare directives such as no-cache.
	 */
	private static final String NO_VAL = "no_val";

    public static interface StatusChecker {
        void checkStatus() throws ModelProviderException;
    }

	/**
	 * 
	 * @param providerCtx supplies the status checker, default timeouts, user agent and Android context; may be null
	 * @param checkStatus whether to use the context's status checker before each network access
	 */
	public NetworkAccessor(CachableProviderContext providerCtx, boolean checkStatus) {
		// With a null context every setting keeps its Java default: no status checker, zero
		// default expiry, a zero connect timeout (which HttpURLConnection treats as no timeout), a
		// null user agent and no network availability check.
		if (providerCtx != null)
		{
		    if (checkStatus) {
		        mStatusChecker = providerCtx.getStatusChecker();
		    }
			mDefaultExpiryTime = providerCtx.getDefaultCacheTimeout();
			mConnectionTimeout = providerCtx.getDefaultConnectionTimeout();
			mUserAgent = providerCtx.getUserAgent();
			mContext = providerCtx.getAndroidContext();
		}
	}

	private void setConnectionDefaultProperties(URLConnection conn) {
		conn.addRequestProperty("User-Agent", mUserAgent);
		// Only the connect phase is bounded; no read timeout is set here.
		conn.setConnectTimeout(mConnectionTimeout);
	}

	@Override
	public Cachable<ByteProvider> getCachable(Request request) throws ModelProviderException {
		// Stays null when the request is off-network or flagged as coming from the UI thread, so
		// callers must treat null as "not fetched".
		Cachable<ByteProvider> ret = null;
		// off-network requests and requests made from the UI thread are not fetched here
		if (!request.offNetwork() && !request.uiThread()) {
	        if (mStatusChecker != null) {
	            mStatusChecker.checkStatus();
	        }
			// The availability check is skipped when there is no Android context.
			if (mContext != null && ! new Network(mContext).isNetworkAvailable()) {
				throw new NotConnectedException();
			}

			final URL url = request.getUrl();
			String lastModified = request.getLastModified();
			String eTag = request.getETag();
			String httpMethod = "GET";
			Map<String, String> cookies = null;
			// Only HTTPRequest instances can change the method from GET or carry cookies.
			if (request instanceof HTTPRequest) {
				HTTPRequest httpRequest = (HTTPRequest) request;
				httpMethod = httpRequest.getHTTPRequestMethod();
				cookies = httpRequest.getCookies();
			}
			final HttpURLConnection connection = getConnectionForUrl(url, lastModified, eTag, httpMethod);
			if (connection != null) {
				if (cookies != null) {
					setCookies(connection, cookies);
				}
				String urlString = request.getUrl().toExternalForm();
				Log.d(TAG, "Network Access for URL " + urlString);
				try {
					connection.connect();
					// The expiry is computed before the status is examined, so 304 and 200
					// responses both get the server's cache lifetime.
					final long expiryTime = getExpiryTimeFromHeaders(connection);
					final int responseCode = connection.getResponseCode();
					switch (responseCode) {
					case HttpURLConnection.HTTP_NOT_MODIFIED:
						Log.d(TAG, "resource is 304 unmodified: " + request.getUrl().getPath());
						// A 304 has no body, so the entry keeps the request's own ETag and
						// Last-Modified, and the connection is closed at once.
						ret = new Cachable<ByteProvider>(expiryTime, request.getETag(),
								request.getLastModified());
						connection.disconnect();
						break;
					case HttpURLConnection.HTTP_OK:
						String etag = connection.getHeaderField("ETag");
						String lastModifiedDate = connection.getHeaderField("Last-Modified");
						// The connection is left open because the byte provider reads the body
						// from it later; from here the provider holds it.
						ByteProvider bp = new HTTPConnectionByteProvider(connection);
						ret = new Cachable<ByteProvider>(bp, expiryTime, etag, lastModifiedDate);
						break;
					case HttpURLConnection.HTTP_NOT_FOUND:
						throw new NotFoundException("404 accessing url " + urlString);
					case HttpURLConnection.HTTP_UNAUTHORIZED:
						throw new HTTPNotAuthorizedException("401 accessing url " + urlString);
					// Any other status, for example 500, becomes an HTTPErrorStatusException that
					// carries the code.
					default:
						throw new HTTPErrorStatusException("Neither 304 nor 200 returned", responseCode);
					}
				} catch (IOException e) {
					// IO failures while connecting or reading the status are rethrown as
					// ServerErrorException with the cause attached.
					throw new ServerErrorException("IO Exception in NetworkAccessor", e);
				}
			}
		}
		return ret;
	}

	private void setCookies(HttpURLConnection connection, Map<String, String> cookies) {
		// Builds one header of the form "a=1; b=2" in the map's iteration order; an empty map
		// still adds a Cookie header with an empty value.
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (java.util.Map.Entry<String, String> cookie : cookies.entrySet()) {
			if (first) {
				first = false;
			} else {
				sb.append("; ");
			}
			sb.append(cookie.getKey());
			sb.append("=");
			sb.append(cookie.getValue());
		}
		connection.addRequestProperty("Cookie", sb.toString());
	}

	private HttpURLConnection getConnectionForUrl(URL url, String lastModified, String eTag, String httpMethod)
			throws ModelProviderException {
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) url.openConnection();
			// setRequestMethod throws ProtocolException, an IOException, for an unsupported
			// method, so it is wrapped the same way as a failure to open.
			connection.setRequestMethod(httpMethod);
			setConnectionDefaultProperties(connection);
		} catch (IOException e) {
			throw new ServerErrorException(e);
		}

		// These conditional headers let the server answer 304, which getCachable turns into a
		// Cachable with no body.
		if (lastModified != null) {
			Log.d(TAG, "setting last modified header to " + lastModified);
			connection.addRequestProperty("If-Modified-Since", lastModified);
		}

		if (eTag != null) {
			Log.d(TAG, "setting etag modified header to " + eTag);
			connection.addRequestProperty("If-None-Match", eTag);
		}
		return connection;
	}

	long getExpiryTimeFromHeaders(HttpURLConnection connection) throws IOException {
		// ret holds a relative lifetime in milliseconds until the last line turns it into an
		// absolute time.
		long ret = MISSING_CACHE_TIME;
		Map<String, List<String>> headers = connection.getHeaderFields();
		if (headers != null) {

			// Only the first Cache-Control value is parsed; further header lines are ignored.
			List<String> cacheControlHeaders = headers.get(CACHE_CONTROL);
			if (cacheControlHeaders != null && !cacheControlHeaders.isEmpty()) {
				try {
					ret = getExpiryTimeForHeader(cacheControlHeaders.get(0));
				} catch (Exception e) {
					Log.e(TAG, "error parsing cache control headers", e);
				}
			}
		}

		if (ret == MISSING_CACHE_TIME) {
			Log.w(TAG, "Expiry time is missing, setting default expiry time for resource " + mDefaultExpiryTime);
			ret = mDefaultExpiryTime;
		}
		// Example: "public, max-age=60" gives 60000, so the entry expires one minute from now;
		// "no-cache" gives 0 and expires immediately.
		return System.currentTimeMillis() + ret;
	}

	String getLastModifiedFromHeaders(HttpURLConnection connection) {
		String ret = null;
		Map<String, List<String>> headers = connection.getHeaderFields();
		if (headers != null) {

			List<String> lastModifiedHeaders = headers.get("Last-Modified");
			if (lastModifiedHeaders != null && !lastModifiedHeaders.isEmpty()) {
				try {
					ret = lastModifiedHeaders.get(0);
				} catch (Exception e) {
					Log.e(TAG, "error parsing cache control headers", e);
				}
			}
		}
		return ret;
	}

	protected long getExpiryTimeForHeader(String cacheTimeString) {
		long expiry = PRIVATE_CACHE_TIME;
		HashMap<String, String> cacheKvp = getCacheTimeKVPs(cacheTimeString);
		// private wins over any max-age: "private, max-age=600" returns 0.
		if (cacheKvp.containsKey("private")) {
			return PRIVATE_CACHE_TIME;
		}
		String maxAgeTime = cacheKvp.get(MAX_AGE_KEY);
		if (maxAgeTime != null) {
			// Converts seconds to milliseconds: max-age=300 yields 300000.
			return Long.parseLong(maxAgeTime) * 1000; // convert to milliseconds
		} else {
			// Without max-age, a revalidation directive means expire now; otherwise the lifetime
			// is unknown and -1 is returned for the caller to replace.
			if (requiesRevalidation(cacheKvp)) {
				return PRIVATE_CACHE_TIME;
			} else {
				return MISSING_CACHE_TIME;
			}
		}
	}

	protected HashMap<String, String> getCacheTimeKVPs(String cacheControlString) {
		HashMap<String, String> ret = new HashMap<String, String>();
		// Directives must be separated by exactly a comma and a space, so "a,b" becomes one key.
		// Values keep any quotes, and for a repeated key the last occurrence wins.
		final String[] kvps = cacheControlString.split(", ");
		for (String kvp : kvps) {
			// The value kept is the text between the first '=' and any later '='.
			final String[] split = kvp.split("=");
			String key = split[0];
			ret.put(key, split.length > 1 ? split[1] : NO_VAL);
		}
		return ret;
	}

	/**
	 * Affects only connections opened after the call.
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		mConnectionTimeout = connectionTimeout;
	}

    public void setStatusChecker(StatusChecker statusChecker) {
        mStatusChecker = statusChecker;
    }

    @Override
    public void responseInvalid(Request r) {
        Log.e(TAG, "Response invalid for resource " + r.getUrl().toExternalForm());
    }

	private boolean requiesRevalidation(HashMap<String, String> cacheKvp) {
		boolean requiesRevalidation = false;
		// Any one of these forces revalidation: must-revalidate or no-cache just by being present,
		// and the s-max-age key only when its value is exactly "0".
		if (cacheKvp.get(MUST_REVALIDATE) != null) {
			requiesRevalidation = true;
		} else if (cacheKvp.get(NO_CACHE) != null) {
			requiesRevalidation = true;
		} else if (cacheKvp.get(S_MAX_AGE) != null) {
			String sMaxAge = cacheKvp.get(S_MAX_AGE);
			if (sMaxAge.equals("0")) {
				requiesRevalidation = true;
			}
		}
		return requiesRevalidation;
	}
}
