/*
 * Receives the ModelProviderException reported for a failed model load.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;

public interface OnErrorListener {
	public void onError(ModelProviderException exception);
}
