/*
 * Supplies the body of an HTTP connection as bytes, reading it in full on the first getBytes call
 * and keeping the array for every later call.
 */
package uk.co.quarator.android.iplayerradio.dataaccess;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.ServerErrorException;

public class HTTPConnectionByteProvider implements ByteProvider {

	private byte[] mBytes = null;
	private final HttpURLConnection mConnection;
	
	public HTTPConnectionByteProvider(HttpURLConnection connection) {
		mConnection = connection;
	}

	@Override
	public byte[] getBytes() throws ModelProviderException {
		if (mBytes == null) {
			try {
				// The connection is disconnected in the finally block whether the read succeeds or
				// fails, and an IOException surfaces as a ServerErrorException.
				mBytes = IOUtils.toByteArray(mConnection.getInputStream());
			} catch (IOException e) {
				throw new ServerErrorException(e);
			} finally {
				mConnection.disconnect();
			}
		}
		return mBytes;
	}

	
}
