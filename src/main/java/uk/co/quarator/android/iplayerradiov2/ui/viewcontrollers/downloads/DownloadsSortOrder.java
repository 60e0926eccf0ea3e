/*
 * The order of the constants fixes each one's ordinal.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

/**
 * The sort orders for the downloads list; DATE_ADDED is the default.
 */
public enum DownloadsSortOrder {
    DATE_ADDED,
    AZ,
    EXPIRY
}
