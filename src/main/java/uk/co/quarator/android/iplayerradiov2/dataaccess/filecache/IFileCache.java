/*
 * File-backed Cache of byte providers, adding water-mark setters, close and a full clear for
 * tests.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.filecache;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachelayer.Cache;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;

public interface IFileCache extends Cache<ByteProvider> {

	void setLowWaterMark(int lwm);

	void setHighWaterMark(int hwm);

	void close();
	
	void clearForTest();
}
