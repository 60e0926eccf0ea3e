package uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

/**
 * The numbered-2 state methods are separate from the inherited carousel states.
 */
public interface DayScheduleView extends DayScheduleCarouselView {
    void showLoading2();

    void showError2();

    void showContent2();

    DayPickerView getDayPickerView();

    void setOnRetryClickListener(FailedToLoadView.RetryListener onClickListener);

    FailedToLoadViewImpl getFailedToLoadView();
}
