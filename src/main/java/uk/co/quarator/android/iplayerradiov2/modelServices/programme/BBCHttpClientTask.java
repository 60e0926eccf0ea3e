/*
 * Runs one HTTP request built by a feed and hands the result back on the Android main thread.
 * start checks the continue condition, has the feed prepare the request, and passes it to the
 * requester with this object as both success and error listener. Both callbacks post to a
 * main-looper Handler. There the feed parses the response, or the network error is mapped to a
 * data exception. The request field set in start is read later to build those exceptions.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import android.os.Handler;
import android.os.Looper;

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

public class BBCHttpClientTask<MODEL_TYPE> implements ServiceTask<MODEL_TYPE>, Requester.ErrorListener, Requester.SuccessListener {

	/**
	 * Compared with the network error message to recognise a timeout when a response is present.
	 */
	private static final String TIMEOUT_STRING = "timeout";
	protected OnException onException;
	private WhenFinished<MODEL_TYPE> whenFinished;
	/**
	 * Defaults to the shared always-true condition, so a task without a doWhile call sends its
	 * request and delivers.
	 */
	private Condition continueCondition = ServiceTask.alwaysTrue;
	private RequestFeed.FeedParams params;

	private final Requester bbcHttpClient;
	private final AbstractRequestFeed<MODEL_TYPE> feed; 

	private Request2 request;
	
	private final Handler mainHandler;

	private Cancellable bbcHttpTask;

	public BBCHttpClientTask(Requester bbcHttpClient, AbstractRequestFeed<MODEL_TYPE> feed,
			RequestFeed.FeedParams params) {
		this.bbcHttpClient = bbcHttpClient;
		this.feed = feed;
		this.params = params;
		this.mainHandler = new Handler(Looper.getMainLooper());
	}
	

	@Override
	public ServiceTask<MODEL_TYPE> whenFinished(
			WhenFinished<MODEL_TYPE> whenFinished) {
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
		this.continueCondition  = continueCondition;
		return this;
	}

	@Override
	public void start() {
		try
		{
			// When the condition is false, no request is sent and neither callback runs.
			if (continueCondition.isTrue()) {
				request = feed.prepareRequest(params);
				bbcHttpTask = bbcHttpClient.request(request, this, this);
			}
		}
		catch(BaseDataException e)
		{
			e.printStackTrace();
			onException.onException(e);
		}
	}

	@Override
	public void success(final Response2 bbcHttpResponse) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Parsing happens on the main thread, inside the posted runnable, before the
					// condition is checked again.
					MODEL_TYPE model = feed.getModel(bbcHttpResponse);
					if (continueCondition.isTrue()) {
						whenFinished.whenFinished(model);
					} else {
						// The condition can turn false while the request is in flight; the parsed
						// result is then dropped and the request handle cancelled and released.
						bbcHttpTask.cancel();
						bbcHttpTask = null;
					}
				} catch (BaseDataException e) {
					onException.onException(e);
				}
			}
		});
	}

	@Override
	public void error(final NetworkError bbcHttpClientError) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BaseDataException de;
				String errorMessage = bbcHttpClientError.message;
				// With a response, a timeout message gives TimeoutDataException and anything else
				// gives RmsErrorException carrying the status code and body. With no response at
				// all, the failure is treated as a timeout.
				if (bbcHttpClientError.response != null) {
					 if (TIMEOUT_STRING.equals(errorMessage)) {
						 de = new TimeoutDataException(request.url);
					 } else {
						de = new RmsErrorException(request.url, bbcHttpClientError.code, bbcHttpClientError.response.body);
					 }
				} else {
					 de = new TimeoutDataException(request.url);
				}
				onException.onException(de);
			}
		});
	}
}
