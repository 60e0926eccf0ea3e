/*
 * Each sort choice has its own callback, and none takes arguments.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites;

/**
 * Told which sort order of the favourites was chosen.
 */
public interface SortClickListener {

    void onSortAzClicked();

    void onSortAvailableClicked();
}
