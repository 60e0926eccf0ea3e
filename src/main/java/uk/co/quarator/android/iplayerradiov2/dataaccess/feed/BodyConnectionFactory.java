/*
 * Wraps DefaultConnectionFactory to send requests with a chosen HTTP method, extra headers and an
 * optional string body. openConnection lets the delegate build the connection first, then
 * overrides its method and header values. connect lets the delegate connect and then writes the
 * body. Both calls must run in that order on the same connection, since output is only enabled in
 * openConnection.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.CauseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.HeaderProvider;

public final class BodyConnectionFactory implements ConnectionFactory {
	private static final String TAG = "uk.co.quarator.android.iplayerradiov2.dataaccess.e.g";

	/**
	 * Always a DefaultConnectionFactory, so the request URL, its own headers and the conditional
	 * headers are in place before this class's changes.
	 */
	private final ConnectionFactory delegate;
	private String method;
	private HeaderProvider headers;
	private String body;

	/**
	 * headers must be non-null because openConnection reads it on every call; with this
	 * constructor no body is sent.
	 */
	public BodyConnectionFactory(String method, HeaderProvider headers) {
		this.method = method;
		this.headers = headers;
		this.delegate = new DefaultConnectionFactory();
	}

	public BodyConnectionFactory(String method, HeaderProvider headers, String body) {
		this(method, headers);
		this.body = body;
	}

	@Override
	public HttpURLConnection openConnection(FeedRequest request) throws NetworkDataException {

		HttpURLConnection connection = delegate.openConnection(request);

		try {
			// Runs after the delegate's GET, so the given method replaces it; an unknown method
			// name gives ProtocolException, rethrown as NetworkDataException.
			connection.setRequestMethod(method);
		} catch (ProtocolException e) {
			throw new NetworkDataException("Couldn't set request protocol: " + method, e);
		}

		// setRequestProperty replaces any value of the same name that the delegate set, so these
		// headers win over the request's own.
		for (Map.Entry<String, String> entry : headers.getHeaders().entrySet()) {
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}

		if (hasBody()) {
			// Must happen before connecting, or HttpURLConnection refuses to hand out an output
			// stream in connect.
			connection.setDoOutput(true);
		}

		return connection;
	}

	@Override
	public void connect(HttpURLConnection connection, FeedRequest request) throws CauseDataException,
			NetworkDataException {

		delegate.connect(connection, request);

		if (hasBody()) {
			try {
				OutputStream out = connection.getOutputStream();
				// String.getBytes() with no argument encodes with the platform default charset.
				out.write(body.getBytes());
				out.close();

			} catch (IOException e) {
				throw new CauseDataException(e);
			}
		}

	}

	private boolean hasBody() {
		return body != null;
	}

}
