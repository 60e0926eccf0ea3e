/*
 * Three select calls, one per order, mark the chosen sort. Taps go to a PodcastsSortClickListener
 * from the views sort package.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts;

import uk.co.quarator.android.iplayerradiov2.ui.views.sort.PodcastsSortClickListener;

/**
 * Sort menu of the podcasts: latest, A-Z or available episodes.
 */
public interface PodcastsSortView {

    void selectLatestSort();

    void selectAzSort();

    void selectAvailableSort();

    void setSortClickListener(PodcastsSortClickListener sortClickListener);
}
