/*
 * Opens plain HttpURLConnections for FeedRequests: openConnection builds a GET with the request's
 * headers plus conditional-request headers, and connect then connects with no further steps. Both
 * methods turn IOException into NetworkDataException.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * Implementation of ConnectionFactory that uses a vanilla HttpUrlConnection to
 * connect to the specified URL, and does nothing after connecting.
 */
public final class DefaultConnectionFactory implements ConnectionFactory {
	private static final String TAG = "c";

	@Override
	public HttpURLConnection openConnection(FeedRequest request) throws NetworkDataException {
		URL url = request.getUrl();
		HttpURLConnection connection;

		try {
			// The cast assumes an http or https URL, and a null URL throws before any connection
			// exists.
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");

			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}

		} catch (IOException e) {
			throw new NetworkDataException(e);
		}
		String dateHeader = request.getLastModified();
		if (dateHeader != null) {
			Logger.debug(TAG, "setting last modified header to " + dateHeader);
			// With If-Modified-Since or If-None-Match set, the server may answer 304 Not Modified
			// instead of a body; addRequestProperty appends rather than replacing a value already
			// set from the request's header map.
			connection.addRequestProperty("If-Modified-Since", dateHeader);
		}

		String etagHeader = request.getEtag();
		if (etagHeader != null) {
			Logger.debug(TAG, "setting etag modified header to " + etagHeader);
			connection.addRequestProperty("If-None-Match", etagHeader);
		}
		return connection;
	}

	@Override
	public void connect(HttpURLConnection connection, FeedRequest request) throws NetworkDataException {
		try {
			connection.connect();
		} catch (IOException e) {
			throw new NetworkDataException("IO Exception in NetworkAccessor", e);
		}
	}
}
