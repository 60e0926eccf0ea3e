package uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;

/**
 * Carousel with a no-programmes view and a day picker.
 */
public interface DayScheduleCarouselView {

    void showNoProgrammes();

    void hideNoProgrammes();

    void showDayPicker();

    ScrollableListView getCarouselView();

}
