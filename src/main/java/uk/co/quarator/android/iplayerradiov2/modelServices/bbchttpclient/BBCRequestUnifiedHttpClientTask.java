/*
 * Runs one feed request over a Requester and delivers the parsed model through the ServiceTask
 * callbacks, sharing identical requests through a RequestHolder. Callers must set whenFinished,
 * onException and doWhile before start, because start copies them into a QueuedTask at that
 * moment. start either sends the request or, if an equal one is active, only queues those
 * callbacks for that response. Network results are reposted through MainHandler. There, success
 * parses the body with the feed and error maps the failure to a data exception, and each can
 * settle the holder's queued tasks.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RmsErrorException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.TimeoutDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.http.Cancellable;
import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;

public class BBCRequestUnifiedHttpClientTask<MODEL_TYPE> implements ServiceTask<MODEL_TYPE>, Requester.ErrorListener,
        Requester.SuccessListener {
    /**
     * A network error with exactly this message becomes a TimeoutDataException; any other message
     * becomes an RmsErrorException.
     */
    private static final String TIMEOUT_STRING = "timeout";
    private final Requester bbcHttpClient;
    private final AbstractRequestFeed<MODEL_TYPE> feed;
    protected OnException onException;
    private WhenFinished<MODEL_TYPE> whenFinished;
    private Condition continueCondition;
    private RequestFeed.FeedParams params;
    private RequestHolder<MODEL_TYPE> requestHolder;
    private Cancellable bbcHttpTask;
    private Request2<MODEL_TYPE> request;
    private final MainHandler mainHandler;

    public BBCRequestUnifiedHttpClientTask(Requester bbcHttpClient, AbstractRequestFeed<MODEL_TYPE> feed,
            RequestFeed.FeedParams params, RequestHolder<MODEL_TYPE> requestHolder, MainHandler mainHandler) {
        // Default condition used when doWhile is never called.
        this.continueCondition = ServiceTask.alwaysTrue;
        this.bbcHttpClient = bbcHttpClient;
        this.feed = feed;
        this.params = params;
        this.requestHolder = requestHolder;
        this.mainHandler = mainHandler;
    }

    @Override
    public ServiceTask<MODEL_TYPE> whenFinished(WhenFinished<MODEL_TYPE> whenFinished) {
        this.whenFinished = whenFinished;
        return this;
    }

    @Override
    public ServiceTask<MODEL_TYPE> onException(OnException onException) {
        this.onException = onException;
        return this;
    }

    @Override
    public ServiceTask<MODEL_TYPE> doWhile(Condition continueCondition) {
        this.continueCondition = continueCondition;
        return this;
    }

    @Override
    public void start() {
        try {
            // If the condition is false at start, nothing is prepared, sent or queued, and no
            // callback fires.
            if (this.continueCondition.isTrue()) {
                Request2<MODEL_TYPE> request = this.feed.prepareRequest(this.params);
                RequestHolder.QueuedTask<MODEL_TYPE> queuedTask = new RequestHolder.QueuedTask<>(this.onException,
                        this.continueCondition, this.whenFinished);
                // addRequest returns false when an equal request is already active. In that case
                // this task's callbacks wait in the holder, and this.request stays null.
                if (this.requestHolder.addRequest(request, queuedTask)) {
                    this.request = request;
                    // This instance is both listeners, so the Requester reports back through error
                    // and success below.
                    this.bbcHttpTask = this.bbcHttpClient.request(request, this, this);
                }
            }
        } catch (BaseDataException e) {
            // A preparation failure goes straight to onException; the holder is untouched because
            // addRequest had not yet been called.
            e.printStackTrace();
            this.onException.onException(e);
        }
    }

    @Override
    public void error(final NetworkError bbcHttpClientError) {
        // Handling is posted through MainHandler rather than done inside the Requester callback.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Request2<MODEL_TYPE> request = BBCRequestUnifiedHttpClientTask.this.request;
                String url = request.url;
                String message = bbcHttpClientError.message;
                // The error may carry no response, in which case the exception gets a null body.
                byte[] body = (bbcHttpClientError.response != null) ? bbcHttpClientError.response.body : null;
                BaseDataException e = TIMEOUT_STRING.equals(message) ? new TimeoutDataException(url) : new RmsErrorException(
                        url, bbcHttpClientError.code, body);
                BBCRequestUnifiedHttpClientTask.this.onException.onException(e);
                // The exception has already reached this task's own onException above. Queued
                // duplicates are failed only while this exact request object is still the holder's
                // active one.
                if (BBCRequestUnifiedHttpClientTask.this.requestHolder.getActiveRequest() == request) {
                    BBCRequestUnifiedHttpClientTask.this.requestHolder.onActiveRequestException(e);
                }
            }
        });
    }

    @Override
    public void success(final Response2 bbcHttpResponse) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Identity comparison: the holder's active task belongs to this response only
                // while its active request is this same object.
                RequestHolder.QueuedTask<MODEL_TYPE> task = (BBCRequestUnifiedHttpClientTask.this.requestHolder.getActiveRequest() == BBCRequestUnifiedHttpClientTask.this.request)
                        ? BBCRequestUnifiedHttpClientTask.this.requestHolder.getActiveTask() : null;
                // A null task means this request is no longer the active one, so the
                // response is dropped.
                if (task != null) {
                    try {
                        MODEL_TYPE model = BBCRequestUnifiedHttpClientTask.this.feed.getModel(bbcHttpResponse);
                        // The condition captured at start is checked again at delivery, so a
                        // caller whose condition has turned false gets no whenFinished.
                        if (task.continueCondition.isTrue()) {
                            task.whenFinished.whenFinished(model);
                        } else {
                            BBCRequestUnifiedHttpClientTask.this.bbcHttpTask.cancel();
                            BBCRequestUnifiedHttpClientTask.this.bbcHttpTask = null;
                        }
                        // Runs in either branch, so queued duplicates still get the model (subject
                        // to their own conditions) and the holder is reset to no active request.
                        BBCRequestUnifiedHttpClientTask.this.requestHolder.onActiveRequestFinished(model);
                    } catch (BaseDataException e) {
                        // A parse failure goes to the active task and, through the holder, to
                        // every queued duplicate, and it clears the active request.
                        task.onException.onException(e);
                        BBCRequestUnifiedHttpClientTask.this.requestHolder.onActiveRequestException(e);
                    }
                }
            }
        });
    }
}
