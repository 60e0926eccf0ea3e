package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.WrappedDataException;

/**
 * Provides access to bytes from some source ({@link java.io.InputStream} or byte[]).
 * 
 *
 */
public interface ByteSource {
	/**
	 * Implementations may return the same array on every call.
	 */
	byte[] read() throws WrappedDataException, NetworkDataException;
}
