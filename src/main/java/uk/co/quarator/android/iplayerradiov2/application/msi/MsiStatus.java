/*
 * Possible outcomes of the tracker's status check: disabled by config, required, or not required.
 */
package uk.co.quarator.android.iplayerradiov2.application.msi;

public enum MsiStatus {
    KILLED_BY_CONFIG,
    MSI_REQUIRED,
    MSI_NOT_REQUIRED,
}
