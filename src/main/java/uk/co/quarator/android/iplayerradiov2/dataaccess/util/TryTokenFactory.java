/*
 * Lets callers obtain a default TryToken without knowing how it is built.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.TryToken;

public interface TryTokenFactory {
    public TryToken createDefaultTryToken();
}
