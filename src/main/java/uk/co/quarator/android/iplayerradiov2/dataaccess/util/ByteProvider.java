/*
 * A source of raw bytes whose read may fail with a ModelProviderException.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;

public interface ByteProvider {

	byte[] getBytes() throws ModelProviderException;
	
}
