/*
 * Holds everything describing one HTTP request, including the pipeline that turns response bytes
 * into a result. The constructor is package-private, so instances come from RequestBuilder. Value
 * equality covers every field, so two requests built with the same settings compare equal.
 */
package uk.co.quarator.http.request;

import java.util.List;
import java.util.Map;

import uk.co.quarator.http.pipeline.Pipeline;
import uk.co.quarator.http.useragent.UserAgent;

public final class Request2<RESPONSE_TYPE> {

    public final String url;
    public final String method;
    /**
     * When built by RequestBuilder.build this is a read-only copy of the builder's headers.
     */
    public final Map<String, String> headers;
    public final UserAgent userAgent;
    public final String body;
    public final List<RequestInterceptor> interceptors;
    public final int retryCount;
    public final long timeout;
    public final List<Integer> statusCodes;
    /**
     * Typed as Pipeline<?>, so nothing checks that the pipeline's output matches RESPONSE_TYPE.
     */
    public final Pipeline<?> pipeline;

    /**
     * Parameter order differs from field order (headers before method, pipeline and user agent
     * near the end), so callers must follow this signature rather than the field list.
     */
    Request2(String url, Map<String, String> headers, String method, String body, List<RequestInterceptor> interceptors, long timeout, Pipeline<?> pipeline, UserAgent userAgent, List<Integer> statusCodes, int retryCount) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.userAgent = userAgent;
        this.body = body;
        this.interceptors = interceptors;
        this.retryCount = retryCount;
        this.timeout = timeout;
        this.statusCodes = statusCodes;
        this.pipeline = pipeline;
    }

    public boolean hasTimeout() {
        // Zero, the builder's default, or any negative value means no timeout.
        return timeout > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Request2<?> request2 = (Request2<?>) o;

        // The two primitives are compared first; interceptors and pipeline then compare by their
        // own equals, so pipelines holding equal transformer lists match.
        if (timeout != request2.timeout) return false;
        if (retryCount != request2.retryCount) return false;
        if (url != null ? !url.equals(request2.url) : request2.url != null) return false;
        if (headers != null ? !headers.equals(request2.headers) : request2.headers != null) return false;
        if (method != null ? !method.equals(request2.method) : request2.method != null) return false;
        if (body != null ? !body.equals(request2.body) : request2.body != null) return false;
        if (userAgent != null ? !userAgent.equals(request2.userAgent) : request2.userAgent != null) return false;
        if (statusCodes != null ? !statusCodes.equals(request2.statusCodes) : request2.statusCodes != null)
            return false;
        if (interceptors != null ? !interceptors.equals(request2.interceptors) : request2.interceptors != null)
            return false;
        return pipeline != null ? pipeline.equals(request2.pipeline) : request2.pipeline == null;
    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (headers != null ? headers.hashCode() : 0);
        result = 31 * result + (method != null ? method.hashCode() : 0);
        result = 31 * result + (body != null ? body.hashCode() : 0);
        // Folds the 64-bit timeout into an int by XORing its high and low halves, as Long.hashCode
        // does; for a timeout of 5000 the high half is zero and the term is 5000.
        result = 31 * result + (int) (timeout ^ (timeout >>> 32));
        result = 31 * result + (userAgent != null ? userAgent.hashCode() : 0);
        result = 31 * result + (statusCodes != null ? statusCodes.hashCode() : 0);
        result = 31 * result + retryCount;
        result = 31 * result + (interceptors != null ? interceptors.hashCode() : 0);
        result = 31 * result + (pipeline != null ? pipeline.hashCode() : 0);
        return result;
    }
}
