/*
 * Builds a DayPickerViewImpl, a RecyclerView, inside a Robolectric activity and feeds it four
 * consecutive DayKeys with the second as today. It then lays the picker out and reads the bound
 * cells: their labels, content descriptions and selected state, and the positions reported on
 * click. Cells exist only after a layout pass, so show comes before any read, and layout runs
 * again after the selection moves.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayPickerView;
import uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule.DayPickerViewImpl;
import uk.co.quarator.android.iplayerradiov2.util.DayKey;

/**
 * The schedule's day picker: days are named relative to today with their date, the day shown is
 * marked, and choosing another day reports its position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DayPickerViewTest {

    /**
     * month is Calendar's zero-based month constant, such as Calendar.JUNE. clear() first resets
     * every field, so seconds and milliseconds are zero and only the date and noon remain set.
     */
    private static DayKey day(int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(Locale.UK);
        calendar.clear();
        calendar.set(2024, month, dayOfMonth, 12, 0);
        return new DayKey(calendar.getTimeInMillis());
    }

    private static String label(RecyclerView picker, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not currently
        // bound. Every position read must therefore have been laid out, or this throws
        // NullPointerException.
        View cell = picker.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) cell.findViewById(R.id.day_date_text)).getText().toString();
    }

    @Test
    public void namesDaysAroundTodayAndReportsAnotherDayChosen() {
        AppCompatActivity activity = ViewTestActivity.create();
        DayPickerViewImpl picker = new DayPickerViewImpl(activity, null);
        final List<Integer> chosen = new ArrayList<>();
        picker.setOnDaySelectedListener(new DayPickerView.DaySelectedListener() {
            @Override
            public void onDaySelected(int position) {
                chosen.add(position);
            }
        });
        // 10th to 13th of June 2024, a Monday to a Thursday, with the 11th as today.
        picker.setDays(new DayKey[]{day(Calendar.JUNE, 10), day(Calendar.JUNE, 11), day(Calendar.JUNE, 12), day(Calendar.JUNE, 13)}, 1);
        // Labels are read only after this call, because cells are created and bound by layout.
        ViewTestActivity.show(activity, picker, 2000, 200);

        // Position 1 was passed as today, so positions 0 to 2 take relative names and position 3
        // falls back to its weekday name. Each label ends with the day of the month and its
        // ordinal suffix.
        assertEquals("Yesterday 10th", label(picker, 0));
        assertEquals("Today 11th", label(picker, 1));
        assertEquals("Tomorrow 12th", label(picker, 2));
        assertEquals("Thursday 13th", label(picker, 3));
        assertEquals("11/06/2024", picker.findViewHolderForAdapterPosition(1).itemView.getContentDescription());

        // Today starts as the day shown; tapping it again reports nothing.
        assertTrue(picker.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // performClick returns false when no click listener ran, so the day already shown takes no
        // click and chosen stays empty.
        assertFalse(picker.findViewHolderForAdapterPosition(1).itemView.performClick());
        picker.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Only the tap on position 3 was reported, so exactly one entry, 3, was recorded.
        assertEquals(1, chosen.size());
        assertEquals(3, (int) chosen.get(0));

        // Once the controller moves the selection, the marking follows it.
        picker.setSelected(3);
        // Laying out again rebinds the cells, so the selected flags read next reflect
        // setSelected(3).
        ViewTestActivity.layout(picker, 2000, 200);
        assertTrue(picker.findViewHolderForAdapterPosition(3).itemView.isSelected());
        assertFalse(picker.findViewHolderForAdapterPosition(1).itemView.isSelected());
    }
}
