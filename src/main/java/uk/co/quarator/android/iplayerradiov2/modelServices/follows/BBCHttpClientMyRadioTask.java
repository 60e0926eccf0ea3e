/*
 * Changes how the shared HTTP task handles failures for the follows feeds. When there is no
 * response, error code 2002 is reported as NotLoggedInException and any other code as
 * NetworkDataException. When there is a response, a 401, 403 or 404 goes to success as if the call
 * had worked, so the feed's getModel decides what it means. Any other status becomes
 * HttpStatusException.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HttpStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.BBCHttpClientTask;
import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;

/**
 * Subclass of {@link BBCHttpClientTask} that passes 401, 403 and 404 responses on to the feed
 * and reports other failures as exceptions.
 */
public final class BBCHttpClientMyRadioTask<MODEL_TYPE> extends BBCHttpClientTask<MODEL_TYPE> implements ServiceTask<MODEL_TYPE>,Requester.ErrorListener,Requester.SuccessListener {

	public BBCHttpClientMyRadioTask(Requester authDecoratedBBCHttpClient,
			AbstractRequestFeed<MODEL_TYPE> feed, RequestFeed.FeedParams p) {
		super(authDecoratedBBCHttpClient, feed, p);
	}

	@Override
	public void error(NetworkError error) {
		int statusCode;
		// Without a response there is no status code, so only the error's own code is checked.
		if(error.response==null) {
			BaseDataException exception;
			if(error.code==2002) {
				exception = new NotLoggedInException();
			} else {
				exception = new NetworkDataException();
			}
			onException.onException(exception);
			return;
		}

		statusCode = error.response.statusCode;
		
		// IsFollowingFeed depends on this routing: a 404 becomes NOT_FOLLOWED there, while each
		// follows feed turns 401 and 403 into NotLoggedInException.
		if(statusCode == 404 || statusCode == 401 || statusCode == 403) {
			success(error.response);
		} else {
			onException.onException(new HttpStatusException(statusCode));
		}
	}

}
