package uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

/**
 * The loading, error and content states are separate from the inherited carousel states.
 */
public interface DayScheduleView extends DayScheduleCarouselView {
    void showError();

    void showLoading();

    void showContent();

    DayPickerView getDayPickerView();

    void setOnRetryClickListener(FailedToLoadView.RetryListener onClickListener);

    FailedToLoadViewImpl getFailedToLoadView();
}
