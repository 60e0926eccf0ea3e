package uk.co.quarator.android.iplayerradio.dataaccess.util;

import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

/**
 * Interface class for objects that can return an array of bytes.
 */
public interface ByteProvider {
	/**
	 * @return Array of bytes. May be null.
	 * @throws ModelProviderException
	 */
	public byte[] getBytes() throws ModelProviderException;
}
