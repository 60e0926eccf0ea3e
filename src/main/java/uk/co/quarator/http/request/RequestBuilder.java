/*
 * Collects request settings step by step and produces Request2 values: forUrl starts a fresh
 * builder, from reopens an existing request, and build snapshots the headers. Each addTransformer
 * call returns a new builder typed by the transformer's output. So
 * forUrl(u).addTransformer(a).addTransformer(b).build() yields a request whose pipeline runs a and
 * then b on the response bytes.
 */
package uk.co.quarator.http.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.http.pipeline.Pipeline;
import uk.co.quarator.http.pipeline.Transformer;
import uk.co.quarator.http.useragent.UserAgent;

public final class RequestBuilder<INPUT> {

    private String url;
    private Map<String, String> headers = new HashMap<>();
    /**
     * Defaults are GET, no body, a timeout of 0 meaning none and no retries; statusCodes and
     * userAgent stay null unless copied from a request.
     */
    private String method = "GET";
    private String body;
    private long timeout = 0;
    private List<RequestInterceptor> interceptors;
    private Pipeline<?> pipeline;
    private List<Transformer<?, ?>> transformers = new ArrayList<>();
    private int retryCount = 0;
    private UserAgent userAgent;
    private List<Integer> statusCodes;

    /**
     * The pipeline wraps the same transformers list.
     */
    private RequestBuilder(String url) {
        this.interceptors = new ArrayList<>();
        this.pipeline = new Pipeline(transformers);
        this.url = url;
    }

    private RequestBuilder(Request2<INPUT> request2) {
        this.url = request2.url;
        // The request's headers go into this builder's own map, so later edits here leave the
        // request's map untouched.
        this.headers.putAll(request2.headers);
        this.method = request2.method;
        this.body = request2.body;
        this.timeout = request2.timeout;
        this.pipeline = request2.pipeline;
        this.userAgent = request2.userAgent;
        this.statusCodes = request2.statusCodes;
        this.retryCount = request2.retryCount;
        // The interceptor list and pipeline are shared by reference with the request, not copied.
        this.interceptors = request2.interceptors;
    }

    /**
     * The new builder shares the headers map and interceptor list of from, so withHeaders on
     * either builder shows in both until build copies the headers.
     */
    private <OUTPUT> RequestBuilder(RequestBuilder<?> from, Pipeline<OUTPUT> newPipeline) {
        this.url = from.url;
        this.headers = from.headers;
        this.method = from.method;
        this.body = from.body;
        this.timeout = from.timeout;
        this.pipeline = newPipeline;
        this.userAgent = from.userAgent;
        this.statusCodes = from.statusCodes;
        this.retryCount = from.retryCount;
        this.interceptors = from.interceptors;
    }

    public static <INPUT_TYPE> RequestBuilder<INPUT_TYPE> from(Request2<INPUT_TYPE> request2) {
        return new RequestBuilder<>(request2);
    }

    public static RequestBuilder<byte[]> forUrl(String url) {
        // A null url is rejected here, before any other setting is made.
        if (url == null) {
            throw new IllegalArgumentException("Url cannot be null!");
        }
        return new RequestBuilder<>(url);
    }

    public RequestBuilder<INPUT> withHeaders(Map<String, String> headers) {
        // Merges into the current map; a key already present takes the new value.
        this.headers.putAll(headers);
        return this;
    }

    public RequestBuilder<INPUT> setMethod(String method) {
        this.method = method;
        return this;
    }

    public RequestBuilder<INPUT> setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Only an exact "POST" needs a body, so "post" in lower case passes without one. The headers
     * are copied and wrapped read-only, so later changes made through this builder do not show.
     */
    public Request2<INPUT> build() {
        if (method.equals("POST") && body == null) {
            throw new IllegalStateException("Body must be set on POST request!");
        }
        return new Request2<>(url, Collections.unmodifiableMap(new HashMap<>(headers)), method, body, interceptors, timeout, pipeline, userAgent, statusCodes, retryCount);
    }

    /**
     * Appends to a copy of the current pipeline's list, so earlier builders and requests built
     * from them do not see the new transformer.
     */
    public <INPUT, OUTPUT> RequestBuilder<OUTPUT> addTransformer(Transformer<INPUT, OUTPUT> transformer) {
        List<Transformer<?, ?>> localTransformers = new ArrayList<>(this.pipeline.transformers);
        localTransformers.add(transformer);
        // The method's own INPUT shadows the class's, and nothing checks that the transformer
        // accepts the previous step's output; a mismatch shows only when the pipeline runs.
        Pipeline<OUTPUT> newPipeline = new Pipeline(localTransformers);
        return new RequestBuilder<>(this, newPipeline);
    }
}
