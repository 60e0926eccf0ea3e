/*
 * Copies the active flag, message and URL from a parsed raw status message into a new
 * ServiceStatus.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus;

public final class ServiceStatusUtil {

    public static ServiceStatus createServiceStatus(final RawServiceStatus.RawServiceStatusMessage rawServiceStatusMessage) {
        return new ServiceStatus(rawServiceStatusMessage.isActive(), rawServiceStatusMessage.getMessage(), rawServiceStatusMessage.getUrl());
    }
}
