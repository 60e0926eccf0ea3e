/*
 * Serves a fixed byte array as a ByteProvider; every getBytes call returns the same array
 * reference.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.util;

import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

public class ByteArrayByteProvider implements ByteProvider {

	private final byte[] mByteArray;

	public ByteArrayByteProvider(byte[] _bytes) {
		mByteArray = _bytes;
	}

	@Override
	public byte[] getBytes() throws ModelProviderException {
		return mByteArray;
	}


}
