/*
 * Reads an input stream fully into memory on first request and caches the bytes. Subclasses decide
 * how read failures are reported through onIOException.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.util.IoUtils;

public abstract class InputStreamByteProvider implements ByteProvider {
	private byte[] mBytes = null;
	private final InputStream mInputStream;
	
	public InputStreamByteProvider(InputStream inputStream) {
		mInputStream = inputStream;
	}
	@Override
	public byte[] getBytes() throws ModelProviderException {
		if (mBytes == null) {
			try {
				mBytes = IOUtils.toByteArray(mInputStream);
			} catch (IOException e) {
				onIOException(e);
			} finally {
				// The stream is closed after the first attempt whether or not it succeeded, so
				// later calls cannot read from it again.
				IoUtils.closeQuietly(mInputStream);
			}
		}
		return mBytes;
	}
	
	protected abstract void onIOException(IOException ex) throws ModelProviderException;
	
}
