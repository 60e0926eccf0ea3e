/*
 * Schedule content area that stacks a horizontal day picker above a programme list and a
 * no-programmes notice, all found in one inflated layout. It exposes the picker and the list for
 * others to fill, and shows or hides the picker and the notice. setTopOffset shifts the picker
 * down and pads the list, so the list's first rows start below the picker.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayPickerView;
import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayScheduleCarouselView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericListRecyclerViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class StationScheduleContentViewImpl extends RelativeLayout implements DayScheduleCarouselView {

    private final DayPickerViewImpl dayPicker;
    private final View unavailableView;
    private final GenericListRecyclerViewImpl carousel;

    public StationScheduleContentViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StationScheduleContentViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(
                R.layout.station_schedule_content_view, this, true);

        this.carousel = (GenericListRecyclerViewImpl) findViewById(R.id.station_schedule_carousel);
        this.dayPicker = (DayPickerViewImpl) findViewById(R.id.day_picker);
        this.unavailableView = findViewById(R.id.schedule_unavailable_view);
        // Pivot at the top edge, so any vertical scaling of the picker grows and shrinks from its
        // top.
        this.dayPicker.setPivotY(0);
    }

    public DayPickerView getDayPickerView() {
        return dayPicker;
    }

    @Override
    public ScrollableListView getCarouselView() {
        return carousel;
    }

    @Override
    public void showDayPicker() {
        // Clearing the animation and forcing alpha to 1 undoes any half-finished hide, so the
        // picker shows fully at once.
        dayPicker.clearAnimation();
        dayPicker.setVisibility(View.VISIBLE);
        dayPicker.setAlpha(1);
    }

    @Override
    public void showNoProgrammes() {
        ViewUtils.fadeIn(unavailableView);
    }

    @Override
    public void hideNoProgrammes() {
        // Hides at once with no fade, unlike showNoProgrammes.
        this.unavailableView.setVisibility(View.GONE);
    }

    public void setTopOffset(int offset) {
        LayoutDimens dimens = new LayoutDimens(getContext());
        LayoutParams params = (LayoutParams) dayPicker.getLayoutParams();
        // The picker moves down by offset pixels.
        params.topMargin  = offset;
        dayPicker.setLayoutParams(params);
        int dayPickerHeight = dimens.getDimension(R.dimen.day_picker_height);

        // Top padding is recomputed rather than added to, so repeated calls do not stack: an
        // offset of 100 and a picker height of 120 give a padding of 220 each time.
        carousel.setPadding(
                carousel.getPaddingLeft(),
                offset + dayPickerHeight,
                carousel.getPaddingRight(),
                carousel.getPaddingBottom());
    }
}
