/*
 * Fetches a FeedRequest over HTTP and turns the response into a Cachable whose body is read
 * lazily. getCachable first rejects offline or cache-only requests, a failing Revalidator and a
 * disconnected network. It then opens the connection through the request's connector, sets the
 * user agent, timeouts and extra headers, and connects. parseResponse computes the expiry from
 * Cache-Control, falling back to the configured maximum age. It maps 304 to an empty entry, 2xx to
 * a body-backed entry, and other codes to typed exceptions.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CacheSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.EmptyCachableBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ConnectionFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.CauseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ForbiddenException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HttpStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MissingDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.SimpleDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnauthorizedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnknownDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public class NetworkAccessor implements CachableProvider<ByteSource> {


  
  private static final String TAG = NetworkAccessor.class.getCanonicalName();

  private CacheSettings settings = null;

  /**
   * Fallback lifetime in milliseconds, added to the current time when Cache-Control gives no
   * usable max-age.
   */
  private long defaultExpiry;

  /**
   * Set only when usePolicy is true; otherwise getCachable skips the validity check.
   */
  private Revalidator revalidator;

  private int timeoutMs;

  private String userAgent;

  HeaderProvider headerProvider;

  /**
   * With null settings every field stays unset and getCachable fails on settings.isConnected
   * with a NullPointerException.
   */
  public NetworkAccessor(CacheSettings settings, boolean usePolicy, HeaderProvider headerProvider) {
    if (settings != null) {
      if (usePolicy) {
        this.revalidator = settings.getCachePolicy();
      }

      this.defaultExpiry = settings.getCacheMaxAge();
      this.timeoutMs = settings.getDefaultConnectionTimeout();
      this.userAgent = settings.getUserAgent();
      this.settings = settings;
      this.headerProvider = headerProvider;

    }
  }

  /**
   * The checks run in a fixed order, so an offline or cache-only request fails with
   * SimpleDataException before the revalidator or the connectivity setting is consulted.
   */
  @Override
  public Cachable<ByteSource> getCachable(FeedRequest request) throws UnknownDataException, CauseDataException, SimpleDataException, MissingDataException, NetworkDataException {
    // off network, or memory only
    if (request.isOffNetwork() || request.isCacheOnly()) {
      throw new SimpleDataException();
    }

    // fail if a revalidator is set and reports invalid
    if (revalidator != null && !revalidator.isValid()) {
      throw new UnknownDataException();
    }

    // fail if disabled
    if (!settings.isConnected()) {
      throw new MissingDataException();
    }

    // open connect
    ConnectionFactory connector = request.getConnector();
    HttpURLConnection http = connector.openConnection(request);
    configureConnection(http);
    if (headerProvider != null) {
      applyHeaders(http, headerProvider);
    }

    String url = request.getUrl().toExternalForm();
    try {
      // On success the connection stays open, because the returned entry reads the body later
      // through ConnectionBody, which then disconnects. Only failure paths disconnect here.
      connector.connect(http, request);
      return parseResponse(request, http, url);
    } catch (IOException e) {
      http.disconnect();

      throw new NetworkDataException("IO Exception in NetworkAccessor", e);
    } catch (BaseDataException e) {
      http.disconnect();
      throw e;
    }

  }

  /**
   * Keeps any User-Agent the connector already set, and uses the same timeout for both connecting
   * and reading.
   */
  protected void configureConnection(URLConnection conn) {
    if (conn.getRequestProperties().containsKey("User-Agent") == false) {
      conn.addRequestProperty("User-Agent", userAgent);
    }
    conn.setConnectTimeout(timeoutMs);
    conn.setReadTimeout(timeoutMs);

  }

  private Cachable<ByteSource> parseResponse(FeedRequest request, HttpURLConnection http, String url) throws IOException, HttpStatusException {
    // Expiry is computed before the status is checked, so a 304 also refreshes the lifetime from
    // the response headers.
    long expires = computeExpiry(http);
    int response = http.getResponseCode();
    if (response == 304) {
      // resource same, but also allow expiry to be updated by header response
      return new EmptyCachableBuilder<ByteSource>(expires).setEtag(request.getEtag()).setLastModified(request.getLastModified()).build();

    } else if (isSuccessCode(response)) {
      // The request's force-refresh flag becomes the entry's revalidate flag. MemoryCache then
      // keeps such an entry after it expires instead of purging it.
      return buildResource(http, expires, request.isForceRefresh());
    } else {
      // failure codes
      if (response == 404) {
        throw new NotFoundException("404 accessing url " + url);
      } else if (response == 401) {
        throw new UnauthorizedException("401 accessing url " + url);
      } else if (response == 403) {
        throw new ForbiddenException("403 accessing url " + url);
      }
    }

    // Reached for any code other than 304, 2xx, 404, 401 or 403, for example 500 or a 302 that was
    // not followed.
    throw new HttpStatusException("Neither 304 or 2xx returned", response);

  }

  private Cachable<ByteSource> buildResource(HttpURLConnection http, long expires, boolean revalidate) {
    final String etag = http.getHeaderField("ETag");
    final String lastModified = http.getHeaderField("Last-Modified");
    // The body has not been read yet; ConnectionBody reads it on first access.
    return new CachableBuilder<ByteSource>(new ConnectionBody(http), expires).setEtag(etag).setLastModified(lastModified).setRevalidate(revalidate).build();
  }

  void applyHeaders(URLConnection connection, HeaderProvider provider) {
    if (provider == null) {
      return;
    }

    Map<String, String> headers = provider.getHeaders();

    // setRequestProperty replaces existing values, and applyHeaders runs after
    // configureConnection, so a provider header can override the User-Agent set there.
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      connection.setRequestProperty(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Uses only the last Cache-Control header, and -1 means no usable age. Example: "public,
   * max-age=38" gives 38000, so the entry expires at now plus 38000 ms. A parse failure or a
   * header with no max-age and no revalidation directive keeps -1, and defaultExpiry is used
   * instead.
   */
  long computeExpiry(HttpURLConnection http) {
    long expiry = -1;
    Map<String, List<String>> headers = http.getHeaderFields();

    if (headers != null) {
      final List<String> cacheControl = headers.get("Cache-Control");
      if (cacheControl != null && !cacheControl.isEmpty()) {

        try {
          expiry = parseMaxAge(cacheControl.get(cacheControl.size() - 1));
        } catch (Exception e) {
          Logger.error(TAG, "error parsing cache control headers", e);
        }
      }
    }
    if (expiry == -1) {
      Logger.warn(TAG, "Expiry time is missing, setting default expiry time for resource " + defaultExpiry);
      expiry = defaultExpiry;
    }

    return System.currentTimeMillis() + expiry;

  }

  /**
   * Returns 0, meaning the entry expires at once, for private responses and for those that require
   * revalidation without a max-age. It returns max-age in milliseconds when max-age is present,
   * and -1 otherwise. A non-numeric max-age throws NumberFormatException, which computeExpiry
   * catches.
   */
  protected long parseMaxAge(String cacheControl) {
    Map<String, String> kvs = parseCacheControl(cacheControl);
    long expiry = 0;
    // not cachable
    if (!kvs.containsKey("private")) {
      String maxAge = kvs.get("max-age");
      if (maxAge != null) {
        expiry = 1000 * Long.parseLong(maxAge);
      } else if (!requiresRevalidation(kvs)) {
        expiry = -1;
      }
    }

    return expiry;
  }

  protected Map<String, String> parseCacheControl(String cacheControl) {
    // example "public, max-age=38, no-transform, must-revalidate";
    Map<String, String> keys = new HashMap<String, String>();
    // Splits only on a comma followed by a space, so "max-age=38,private" becomes a single key
    // "max-age" with the value "38,private".
    String[] params = cacheControl.split(", ");
    for (String param : params) {
      String split[] = param.split("=");
      // Directives without a value map to "no_val", so presence checks work with get() != null.
      // For a repeated directive, the last one wins.
      keys.put(split[0], split.length > 1 ? split[1] : "no_val");
    }
    return keys;

  }

  /**
   * Only logs; this accessor keeps no state to invalidate.
   */
  @Override
  public void responseInvalid(FeedRequest request) {
    Logger.error(TAG, "Response invalid for resource " + request.getUrl().toExternalForm());

  }

  private boolean requiresRevalidation(Map<String, String> kvs) {
    // Treats a response as needing revalidation if it has must-revalidate, if it has no-cache, or
    // if the s-max-age key equals "0".
    return kvs.get("must-revalidate") != null || kvs.get("no-cache") != null || (kvs.get("s-max-age") != null && kvs.get("s-max-age").equals("0"));
  }

  private boolean isSuccessCode(int statusCode) {
    return statusCode >= 200 && statusCode < 300;
  }

  /**
   * When present and returning false, getCachable throws UnknownDataException before any
   * connection is opened.
   */
  public interface Revalidator {
    public boolean isValid();
  }

}
