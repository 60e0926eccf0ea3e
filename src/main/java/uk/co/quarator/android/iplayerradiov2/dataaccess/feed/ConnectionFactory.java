package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import java.net.HttpURLConnection;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.CauseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;

/**
 * {@link ConnectionFactory} is a strategy interface providing enhancement point
 * for FeedRequests to customize the steps of acquiring a content stream.
 */
public interface ConnectionFactory {
	/**
	 * Must return a connection ready for connect but not yet connected, so request properties can
	 * still be set.
	 */
	public HttpURLConnection openConnection(FeedRequest request) throws NetworkDataException;

	public void connect(HttpURLConnection connection, FeedRequest request) throws CauseDataException,
			NetworkDataException;
}
