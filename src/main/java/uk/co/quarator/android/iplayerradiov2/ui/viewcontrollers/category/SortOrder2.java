/*
 * Sort orders for category lists; each selects a different search task.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category;

public enum SortOrder2
{
    AZ,
    RELEASE,
    POPULAR
}
