/*
 * Turns a validated Request2 into an OkHttp Request. It adds the request's headers first, then a
 * User-Agent taken from the request or the client default, then the HTTP method and a cache policy
 * chosen by retry count. RequestExecutor calls the two checks before toRequest.
 */
package uk.co.quarator.http.client.okhttp;

import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.useragent.UserAgent;

class RequestFactory {
    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("application/text; charset=utf-8");
    private final Request2<?> request;
    private UserAgent clientInfo;

    RequestFactory(Request2<?> request, UserAgent clientInfo) {
        this.request = request;
        this.clientInfo = clientInfo;
    }

    boolean isMethodSupported() {
        // Must list the same methods that applyMethod handles; otherwise an accepted method would
        // be sent as the builder's default GET.
        switch (request.method) {
            case "GET":
            case "POST":
            case "DELETE":
                return true;
            default:
                return false;
        }
    }

    boolean isUrlValid() {
        // HttpUrl.parse returns null for anything that is not an http or https URL.
        return HttpUrl.parse(request.url) != null;
    }

    Request toRequest() {
        final Request.Builder builder = new Request
                .Builder()
                .url(request.url);
        addHeaders(builder);

        if (request.userAgent != null) {
            // addHeader appends, so a User-Agent already in the request headers is sent alongside
            // this one rather than replaced.
            addHeader(builder, "User-Agent", request.userAgent.toString());
        } else {
            addHeader(builder, "User-Agent", clientInfo.toString());
        }

        applyMethod(builder);
        applyCacheControl(builder);

        return builder.build();
    }

    private void addHeaders(Request.Builder builder) {
        if (request.headers.size() > 0) {
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                addHeader(builder, entry.getKey(), entry.getValue());
            }
        }
    }

    private void addHeader(Request.Builder builder, String key, String value) {
        builder.addHeader(key, value);
    }

    private void applyMethod(Request.Builder builder) {
        switch (request.method) {
            case "GET":
                builder.get();
                break;
            case "POST":
                // The body goes out with no content type header of its own.
                builder.post(RequestBody.create(null, request.body));
                break;
            case "DELETE":
                builder.delete();
                break;
        }
    }

    private void applyCacheControl(Request.Builder builder) {
        // Retry 1 bypasses the cache, retry 2 answers only from the cache, and any other count
        // keeps normal HTTP caching.
        switch (request.retryCount) {
            case 1:
                builder.cacheControl(CacheControl.FORCE_NETWORK);
                break;
            case 2:
                builder.cacheControl(CacheControl.FORCE_CACHE);
                break;
        }
    }
}
