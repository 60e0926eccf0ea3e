/*
 * Callbacks for the three category sort choices: latest, A to Z and most popular.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.sorting;

/**
 * Told which sort order of a category was chosen.
 */
public interface PodcastsSortClickListener {

    void onSortLatestClicked();

    void onSortAzClicked();

    void onSortMostPopularClicked();
}
