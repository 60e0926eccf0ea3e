/*
 * Callbacks for the three podcast sort choices: latest, A to Z and available.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.sort;

/**
 * Told which sort order of the podcasts was chosen.
 */
public interface PodcastsSortClickListener {

    void onSortLatestClicked();

    void onSortAzClicked();

    void onSortAvailableClicked();
}
