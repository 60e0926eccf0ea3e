/*
 * Supplies the default RetryPolicy for a request.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.RetryPolicy;

public interface ResponseProvider {
	RetryPolicy createDefaultTryToken();
}
