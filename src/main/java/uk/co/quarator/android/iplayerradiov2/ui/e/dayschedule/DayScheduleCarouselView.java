package uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;

/**
 * Carousel with loading, error and content states.
 */
public interface DayScheduleCarouselView {

    void showNoProgrammes();

    void hideNoProgrammes();

    void showContent();

    ScrollableListView getCarouselView();

}
