/*
 * Callback contract for the three sort choices offered on the downloads list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

public interface SortSelectionListener {
    void onSortByDateAdded();
    void onSortByAz();
    void onSortByExpiry();
}
