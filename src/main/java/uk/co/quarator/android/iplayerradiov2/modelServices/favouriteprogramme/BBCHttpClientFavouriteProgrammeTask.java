/*
 * Reuses BBCHttpClientTask's requesting and success handling, and overrides only network error
 * handling: 404, 401 and 403 responses are sent down the success path, and any other status is
 * reported through onException.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import java.net.HttpURLConnection;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HttpStatusException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.BBCHttpClientTask;
import uk.co.quarator.http.NetworkError;
import uk.co.quarator.http.Requester;

/**
 * @brief Concrete implementation of {@link ServiceTask} using HttpClient.
 *
 * @detail Not found, unauthorised and forbidden responses are passed on as successes.
 */
public final class BBCHttpClientFavouriteProgrammeTask<MODEL_TYPE> extends BBCHttpClientTask<MODEL_TYPE> implements ServiceTask<MODEL_TYPE>, Requester.ErrorListener, Requester.SuccessListener {

	/**
	 * Adds no state of its own.
	 */
	public BBCHttpClientFavouriteProgrammeTask(Requester authDecoratedBBCHttpClient, AbstractRequestFeed<MODEL_TYPE> feed, RequestFeed.FeedParams params) {
		super(authDecoratedBBCHttpClient, feed, params);
	}

	@Override
	public void error(NetworkError error) {
	    if (error.code == HttpURLConnection.HTTP_NOT_FOUND || error.code == HttpURLConnection.HTTP_UNAUTHORIZED || error.code == HttpURLConnection.HTTP_FORBIDDEN) {
	        // The error's response goes to success, so the feed's getModel still sees the status.
	        // For example, AddFavouriteProgrammeFeed turns 401 or 403 into NotLoggedInException
	        // and returns SUCCESS for 404.
	        success(error.response);
	    } else {
	    	//Currently we have no specific handling for errors
	        this.onException.onException(new HttpStatusException(error.code));
	    }
	}
}
