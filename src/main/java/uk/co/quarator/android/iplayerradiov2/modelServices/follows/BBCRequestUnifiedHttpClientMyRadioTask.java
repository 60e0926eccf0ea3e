package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HttpStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.BBCRequestUnifiedHttpClientTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.MainHandler;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.RequestHolder;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;

/**
 * Subclass of {@link uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.BBCRequestUnifiedHttpClientTask} 
 * that passes 401, 403 and 404 errors on to the feed and reports other codes as exceptions.
 */
public final class BBCRequestUnifiedHttpClientMyRadioTask<MODEL_TYPE> 
extends BBCRequestUnifiedHttpClientTask<MODEL_TYPE> 
implements ServiceTask<MODEL_TYPE>, Requester.ErrorListener, Requester.SuccessListener {

	public BBCRequestUnifiedHttpClientMyRadioTask(Requester bbcHttpClient,
			AbstractRequestFeed<MODEL_TYPE> feed, RequestFeed.FeedParams p,
			RequestHolder<MODEL_TYPE> requestHolder, MainHandler mainHandler) {
		super(bbcHttpClient, feed, p, requestHolder, mainHandler);
	}
	
	/**
	 * As in BBCHttpClientMyRadioTask, the status is read from the response; with no response, code
	 * 2002 is reported as not logged in and anything else as a network failure.
	 */
	@Override
	public void error(NetworkError networkError) {
		if(networkError.response == null) {
			onException.onException(networkError.code == 2002 ? new NotLoggedInException() : new NetworkDataException());
			return;
		}
		int statusCode = networkError.response.statusCode;
		// 404, 401 and 403 go to success() so the feed interprets them. Every other code becomes
		// an HttpStatusException.
		if(statusCode == 404 || statusCode == 401 || statusCode == 403) {
			success(networkError.response);
		} else {
			onException.onException(new HttpStatusException(statusCode));
		}
	}

}
