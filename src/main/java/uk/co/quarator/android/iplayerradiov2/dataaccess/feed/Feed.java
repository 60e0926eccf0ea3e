/*
 * Builds the Request objects that feeds fetch with, sharing one CachableProviderContext across
 * subclasses. A URL string is parsed into a URL, the storage hint is copied onto the request, and
 * a fresh TryToken is attached. That token is built from the retry and delay settings the context
 * holds at the moment of the call, plus the current time as its start.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import java.net.MalformedURLException;
import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.TryToken;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProviderContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;

public class Feed {
    protected CachableProviderContext mCachableProviderContext;

    protected Feed(CachableProviderContext context) {
        this.mCachableProviderContext = context;
    }

    protected CachableProviderContext getCachableProviderContext() {
        return mCachableProviderContext;
    }

    /**
     * A java.net.MalformedURLException is rethrown as the dataaccess package's
     * MalformedURLException, without the original exception or the bad string attached.
     */
    protected static URL stringToUrl(String urlStr) throws ModelProviderException {
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            throw new uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MalformedURLException();
        }
        return url;
    }

    /**
     * Settings are read on every call rather than cached, so a request created later uses the
     * current context values. Its start time is also taken at creation, so each request gets its
     * own start window.
     */
    protected TryToken createTryToken() {
        long initialOnlineDelay = mCachableProviderContext.getInitialOnlineDelay();
        int onlineDelayMultiplier = mCachableProviderContext.getOnlineDelayMultiplier();
        long offlineDelay = mCachableProviderContext.getOfflineDelay();
        int maxConsecutiveOfflineFailures = mCachableProviderContext.getMaxConsecutiveOfflineFailures();
        long requestStartWindow = mCachableProviderContext.getRequestStartWindow();
        long startTime = System.currentTimeMillis();

        TryToken tryToken = new TryToken(initialOnlineDelay,
                onlineDelayMultiplier,
                offlineDelay, maxConsecutiveOfflineFailures,
                startTime, requestStartWindow);
        return tryToken;
    }

    protected Request createRequest(String urlStr, int storageHint) throws ModelProviderException {
        Request request = new Request();

        // Parsing happens before the token is made, so a malformed URL throws before any TryToken
        // is created.
        final URL url = stringToUrl(urlStr);
        request.setUrl(url);

        request.setStorageHint(storageHint);

        TryToken tryToken = createTryToken();
        request.setTryToken(tryToken);

        return request;
    }

    /**
     * This variant leaves the URL unset; the caller must set it before the request is used, since
     * Request's equals, hashCode and toString all read the URL.
     */
    protected Request createRequest(int storageHint) throws ModelProviderException {
        Request request = new Request();

        request.setStorageHint(storageHint);

        TryToken tryToken = createTryToken();
        request.setTryToken(tryToken);

        return request;
    }
}
