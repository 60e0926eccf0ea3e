/*
 * Builds a fixed strip of 38 DayKeys, starting 30 days before construction time, and shows it in a
 * DayPickerView. A tap in the view reaches selectDay, which marks that index selected and forwards
 * the matching DayKey to the listener set by setListener. setInitialDate preselects a day if it
 * lies within the strip.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker;

import java.util.Calendar;
import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayPickerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.DayKey;

public class DayPickerController extends BaseViewController {
    private static final String TAG = "a";

    private OnDaySelectedListener listener;
    private DayKey[] days;

    public DayPickerController(final Dependencies dependencies) {
        super(dependencies);
        // The day range is computed once here, so it stays the same for as long as this controller
        // lives.
        days = buildDays();
    }

    public void bindView(final DayPickerView view) {
        super.onViewInflated(view);
        setupDayPicker();
    }

    private void setupDayPicker() {
        ((DayPickerView) getView()).setDays(days, 30);

        ((DayPickerView) getView()).setOnDaySelectedListener(new DayPickerView.DaySelectedListener() {
            @Override
            public void onDaySelected(final int dayIndex) {
                selectDay(dayIndex);
            }
        });
    }

    public void setInitialDate(final Date date) {
        // Dates outside the strip give -1 and leave the view's initial day unchanged.
        int dayIndex = indexOfDate(date);
        if (dayIndex != -1) {
            ((DayPickerView) getView()).setInitial(dayIndex);
        }
    }

    private int indexOfDate(final Date date) {
        DayKey day = new DayKey(date.getTime());
        for (int index = 0; index < days.length; index++) {
            if (days[index].equals(day)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The view is marked selected before the listener is told.
     */
    private void selectDay(final int index) {
        if (hasView()) {
            ((DayPickerView) getView()).setSelected(index);
        }
        if (listener != null) {
            listener.onDaySelected(days[index]);
        }
    }

    @Override
    public void onViewInflated(final Object view) {
        bindView((DayPickerView) view);
    }

    private static DayKey[] buildDays() {
        Calendar calendar = Calendar.getInstance();

        // Jump to start date
        calendar.add(Calendar.DAY_OF_YEAR, -30);

        // 38 entries: the 30 days before today, today at index 30, and the 7 days after it.
        final DayKey days[] = new DayKey[38];
        for (int i = 0; i < days.length; i++) {
            days[i] = new DayKey(calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        return days;
    }

    public void setListener(final OnDaySelectedListener listener) {
        this.listener = listener;
    }

    public interface OnDaySelectedListener {
        void onDaySelected(DayKey dayKey);
    }
}
