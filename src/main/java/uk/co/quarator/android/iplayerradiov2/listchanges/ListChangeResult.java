/*
 * Reports whether a list change succeeded or failed, as one of two outcomes.
 */
package uk.co.quarator.android.iplayerradiov2.listchanges;

public enum ListChangeResult {
    SUCCESS, FAILURE
}
