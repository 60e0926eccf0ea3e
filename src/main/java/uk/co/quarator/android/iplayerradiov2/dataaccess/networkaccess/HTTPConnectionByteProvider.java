/*
 * Lazily reads a connection's whole response body into a byte array on the first getBytes call,
 * then returns that same array on every later call.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ServerErrorException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;

public class HTTPConnectionByteProvider implements ByteProvider {
	
	private byte[] mBytes = null;
	private final HttpURLConnection mConnection;
	
	public HTTPConnectionByteProvider(HttpURLConnection connection){
		mConnection = connection;
	}
	
	public byte[] getBytes() throws ModelProviderException {
		if(mBytes == null){
			try {
				// Reading happens once, and the finally block disconnects the connection even when
				// reading fails. An IOException surfaces as ServerErrorException.
				mBytes = IOUtils.toByteArray(mConnection.getInputStream());
			} catch (IOException e) {
				throw new ServerErrorException(e);
			} finally{
				mConnection.disconnect();
			}
		}
		return mBytes;
	}

}
