/*
 * Lists the three scopes a station can have: national, regional or local.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public enum StationType {
    National,
    Regional,
    Local
}
