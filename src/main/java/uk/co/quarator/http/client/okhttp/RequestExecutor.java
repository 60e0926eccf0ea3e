/*
 * Runs each request in two stages. First, a response dispatcher applies interceptors, validates
 * the URL and method, and builds the OkHttp request. Then the blocking call runs on a shared
 * thread pool while the dispatcher thread waits with a timeout. The body is read, transformed by
 * the request's pipeline and checked against the accepted status codes, and the outcome goes to
 * listeners wrapped to run on the callback dispatcher. The returned CancelFlag only suppresses
 * callbacks; the network work still runs, and each failure kind is reported as its own
 * NetworkError code.
 */
package uk.co.quarator.http.client.okhttp;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import uk.co.quarator.http.Cancellable;
import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.client.CancelFlag;
import uk.co.quarator.http.executor.Dispatcher;
import uk.co.quarator.http.pipeline.Transformer;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestInterceptor;
import uk.co.quarator.http.useragent.UserAgent;

/**
 * An HTTP client to perform HTTP requests
 */
class RequestExecutor implements Requester {
    /**
     * Static, so all executors share it; the cached pool creates threads on demand and reuses idle
     * ones for the blocking OkHttp calls.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final OkHttpClient client;
    private final UserAgent clientInfo;
    private final List<RequestInterceptor> filters;
    private final Dispatcher responseExecutor;
    private final Dispatcher callbackExecutor;
    private final long timeoutMillis;
    private final List<Integer> acceptedStatusCodes;

    RequestExecutor(OkHttpClient client, UserAgent clientInfo, List<RequestInterceptor> filters, Dispatcher responseExecutor, Dispatcher callbackExecutor, long timeoutMillis, List<Integer> acceptedStatusCodes) {
        this.clientInfo = clientInfo;
        this.filters = filters;
        this.responseExecutor = responseExecutor;
        this.callbackExecutor = callbackExecutor;
        this.timeoutMillis = timeoutMillis;
        this.acceptedStatusCodes = acceptedStatusCodes;
        this.client = client;
    }

    @Override
    public <RESPONSE_TYPE> Cancellable request(final Request2<RESPONSE_TYPE> request, final SuccessListener<RESPONSE_TYPE> successCallback, final ErrorListener errorCallback) {
        final CancelFlag cancelFlag = new CancelFlag();

        final ErrorListener errorCallbackWrapper = new ErrorCallbackWrapper(errorCallback, callbackExecutor);
        final SuccessListener<RESPONSE_TYPE> successCallbackWrapper = new SuccessCallbackWrapper<>(successCallback, callbackExecutor);

        responseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Request2 modifiedRequest = request;
                // Per-request interceptors replace the client-wide filters entirely rather than
                // adding to them; each interceptor receives the previous one's output, in list
                // order.
                if (request.interceptors.size() > 0) {
                    for (RequestInterceptor filter : request.interceptors) {
                        modifiedRequest = filter.intercept(modifiedRequest);
                    }
                } else {
                    for (RequestInterceptor filter : filters) {
                        modifiedRequest = filter.intercept(modifiedRequest);
                    }
                }

                RequestFactory requestFactory = new RequestFactory(modifiedRequest, clientInfo);
                // The URL is checked first because building the OkHttp request from an unparseable
                // URL throws; each failed check reports its code (1050, then 1051) unless
                // cancelled, and ends the task.
                if (!requestFactory.isUrlValid()) {
                    if (!cancelFlag.isCancelled()) {
                        errorCallbackWrapper.error(new NetworkError(1050, modifiedRequest.url + " is not valid"));
                    }
                    return;
                }
                if (!requestFactory.isMethodSupported()) {
                    if (!cancelFlag.isCancelled()) {
                        errorCallbackWrapper.error(new NetworkError(1051, "Unknown Request Method"));
                    }
                    return;
                }

                final Request httpRequest = requestFactory.toRequest();
                performRequest(httpRequest, modifiedRequest);
            }

            private void performRequest(Request httpRequest, Request2 modifiedRequest) {
                Response response = null;
                RequestCall requestCall = null;
                try {
                    // A request's own status code list wins over the client-wide list; if both are
                    // null, any 2xx code is accepted.
                    List<Integer> statusCodes = (modifiedRequest.statusCodes != null) ? modifiedRequest.statusCodes : acceptedStatusCodes;
                    requestCall = new RequestCall(client, httpRequest);
                    // Blocks this dispatcher thread for up to the resolved timeout. An IOException
                    // thrown by the call itself arrives wrapped in ExecutionException, so network
                    // failures report 1013, while 1010 covers failures reading the body.
                    response = (Response) executor.submit(requestCall).get(resolveTimeout(modifiedRequest), TimeUnit.MILLISECONDS);
                    byte[] bytes = response.body().bytes();
                    // Transformation happens before the cancel check, so a cancelled request still
                    // pays for reading and parsing the body.
                    Object data = modifiedRequest.pipeline.transform(bytes);
                    if (!cancelFlag.isCancelled()) {
                        Response2<RESPONSE_TYPE> responseObject = new Response2<>(bytes, response.code(), toHeaderMap(response.headers()), (RESPONSE_TYPE) data);
                        // For example, with accepted codes [200, 304], a 404 reaches the error
                        // listener as 1070 with the full response attached.
                        if (isAcceptedResponse(response, statusCodes)) {
                            successCallbackWrapper.success(responseObject);
                        } else {
                            errorCallbackWrapper.error(new NetworkError(1070, "Invalid status code", responseObject));
                        }
                    }
                } catch (IOException e) {
                    if (!cancelFlag.isCancelled()) {
                        errorCallbackWrapper.error(new NetworkError(1010, e.getMessage()));
                    }
                } catch (Transformer.TransformException e) {
                    if (!cancelFlag.isCancelled()) {
                        errorCallbackWrapper.error(new NetworkError(1011, e.getMessage()));
                    }
                } catch (InterruptedException e) {
                    if (!cancelFlag.isCancelled()) {
                        errorCallbackWrapper.error(new NetworkError(1012, e.getMessage()));
                    }
                } catch (ExecutionException e) {
                    if (!cancelFlag.isCancelled()) {
                        errorCallbackWrapper.error(new NetworkError(1013, e.getMessage()));
                    }
                } catch (TimeoutException e) {
                    // The waiting thread has given up, so the underlying OkHttp call is cancelled
                    // to end the pool thread's blocked execute.
                    requestCall.cancel();
                    if (!cancelFlag.isCancelled()) {
                        errorCallbackWrapper.error(new NetworkError(1060, "Request timed out"));
                    }
                } finally {
                    // Closing releases the connection; response is still null when the call failed
                    // or timed out.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        });
        return cancelFlag;
    }

    private boolean isAcceptedResponse(Response response, List<Integer> statusCodes) {
        // A null list falls back to OkHttp's own success test, codes 200 to 299.
        return statusCodes != null ? containsStatusCode(statusCodes, response.code()) : response.isSuccessful();
    }

    private boolean containsStatusCode(List<Integer> statusCodes, int code) {
        return statusCodes != null && statusCodes.contains(code);
    }

    private long resolveTimeout(Request2<?> request) {
        // A request-specific timeout overrides the client default, which is 30000 ms unless the
        // builder changed it.
        if (request.hasTimeout()) {
            return request.timeout;
        } else {
            return timeoutMillis;
        }
    }

    private static HashMap<String, String> toHeaderMap(Headers headers) {
        HashMap<String, String> map = new HashMap<>();
        for (String name : headers.names()) {
            // get returns the last value of a repeated header, so repeated fields collapse to one
            // entry.
            map.put(name, headers.get(name));
        }
        return map;
    }

    /**
     * Wraps a blocking OkHttp call as a Callable for the pool, keeping the Call so that a
     * timed-out wait can cancel it.
     */
    private static class RequestCall implements Callable {
        private final OkHttpClient client;
        private final Request request;
        private Call call;

        @Override
        public Object call() throws IOException {
            return execute();
        }

        private RequestCall(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }

        public Response execute() throws IOException {
            this.call = client.newCall(request);
            return call.execute();
        }

        void cancel() {
            call.cancel();
        }
    }
}
