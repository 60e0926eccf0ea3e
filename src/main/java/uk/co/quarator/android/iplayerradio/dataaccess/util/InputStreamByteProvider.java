/*
 * Reads the wrapped InputStream into a byte array on the first getBytes call, closes the stream,
 * and keeps the array for later calls. Subclasses decide in onIOException whether a read failure
 * throws.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.util.Streams;

public abstract class InputStreamByteProvider implements ByteProvider {

	private final InputStream mInputStream;
	private byte[] mBytes = null;
	
	public InputStreamByteProvider(InputStream _inputStream) {
		mInputStream = _inputStream;
	}

	@Override
	/**
	 * Reads the inputstream into a byte array, and closes it. Later calls return the bytes already read.
	 */
	public byte[] getBytes() throws ModelProviderException {

		if(mBytes == null){
			try{
				mBytes = IOUtils.toByteArray(mInputStream);                
			} catch (IOException e) {
	            onIOException(e);
	        } finally {
                // The stream is closed whether the read succeeded or failed.
                Streams.ignorantClose(mInputStream);
	        }
		}
		return mBytes;
	}

	/**
	 * If this returns without throwing, getBytes returns null.
	 */
	protected abstract void onIOException(IOException _e) throws ModelProviderException;

}
