/*
 * Outer schedule screen that switches between loading, content and error states and forwards day
 * picker, list and no-programmes calls to the inner content view. showLoading makes the content
 * area visible with its list hidden and the spinner shown. showContent then fades from the spinner
 * to the list. showError hides the whole content area, day picker included, and fades to the
 * failure view. Only showLoading makes the content area visible again after an error.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayPickerView;
import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayScheduleView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class StationScheduleViewImpl extends RelativeLayout implements DayScheduleView {

    private final StationScheduleContentViewImpl contentView;
    private final FailedToLoadViewImpl failedView;
    private final View loadingSpinner;

    public StationScheduleViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StationScheduleViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(
                R.layout.station_schedule_view, this, true);

        contentView = (StationScheduleContentViewImpl) findViewById(R.id.station_schedule_content_view);
        failedView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        loadingSpinner = findViewById(R.id.loading_spinner);
    }

    @Override
    public DayPickerView getDayPickerView() {
        return contentView.getDayPickerView();
    }

    @Override
    public ScrollableListView getCarouselView() {
        return contentView.getCarouselView();
    }

    @Override
    public void showNoProgrammes() {
        contentView.showNoProgrammes();
    }

    @Override
    public void hideNoProgrammes() {
        contentView.hideNoProgrammes();
    }

    @Override
    public void showDayPicker() {
        contentView.showDayPicker();
    }

    @Override
    public void showLoading() {
        // The content area stays visible, so the day picker remains shown while the list is hidden
        // during loading.
        contentView.setVisibility(View.VISIBLE);
        ((View) contentView.getCarouselView()).setVisibility(View.GONE);
        this.loadingSpinner.setVisibility(View.VISIBLE);
        // Clears any earlier error view and no-programmes notice, so only the spinner shows.
        this.failedView.setVisibility(View.GONE);
        contentView.hideNoProgrammes();
    }

    @Override
    public void showContent() {
        ViewUtils.crossFade(loadingSpinner, (View) contentView.getCarouselView());
    }

    @Override
    public void showError() {
        contentView.setVisibility(View.GONE);
        ViewUtils.crossFade(loadingSpinner, failedView);
    }

    @Override
    public void setOnRetryClickListener(FailedToLoadView.RetryListener retryListener) {
        // The retry listener is held by the failure view, not by this class.
        failedView.setRetryClickListener(retryListener);
    }

    @Override
    public FailedToLoadViewImpl getFailedToLoadView() {
        return failedView;
    }

    /**
     * Passes the offset through, so the day picker and the list inside the content view move
     * together.
     */
    public void setTopOffset(int offset) {
        contentView.setTopOffset(offset);
    }
}
