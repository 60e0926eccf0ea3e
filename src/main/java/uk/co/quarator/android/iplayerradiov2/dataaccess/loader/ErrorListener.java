/*
 * Receives each data error that ModelLoadTask reports rather than retries.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.loader;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;

public interface ErrorListener
{
	void onError(BaseDataException error);
}
