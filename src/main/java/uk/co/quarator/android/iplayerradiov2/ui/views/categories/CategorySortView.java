/*
 * Three highlight calls, one per order, and a flag for the top inset; taps go to a
 * PodcastsSortClickListener from the views sorting package.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.categories;

import uk.co.quarator.android.iplayerradiov2.ui.views.sorting.PodcastsSortClickListener;

/**
 * Sort menu of a category: latest, A-Z or most popular.
 */
public interface CategorySortView {

    void highlightAz();

    void highlightLatest();

    void highlightMostPopular();

    void setSortClickListener(PodcastsSortClickListener sortClickListener);

    void applyTopInset(boolean applyTopInset);
}
