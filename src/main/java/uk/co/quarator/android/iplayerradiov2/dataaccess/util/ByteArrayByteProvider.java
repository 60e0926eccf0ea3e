/*
 * Supplies bytes from an array held in memory and returns that same array on every call.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;

public class ByteArrayByteProvider implements ByteProvider {
	private final byte[] mByteArray;
	
	public ByteArrayByteProvider(byte[] byteArray) {
		mByteArray = byteArray;
	}
	@Override
	public byte[] getBytes() throws ModelProviderException {
		return mByteArray;
	}
	
}
