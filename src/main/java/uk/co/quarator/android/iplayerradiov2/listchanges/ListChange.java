/*
 * Names the two kinds of list change: an addition or a removal.
 */
package uk.co.quarator.android.iplayerradiov2.listchanges;

public enum ListChange {
    ADD,
    REMOVE
}
