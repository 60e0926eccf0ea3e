/*
 * Horizontal list of schedule days that keeps one selected day centred and labels each day
 * relative to today. setDays stores the days and today's index, makes today the selection and
 * builds a fresh adapter. setInitial and setSelected move the selection, and each change scrolls
 * the selected day to the centre. The width arrives later through onSizeChanged, which works out
 * the centring offset and scrolls again. A click on an unselected day only reports its position to
 * the listener; the selection changes only when setSelected is called.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayPickerView;
import uk.co.quarator.android.iplayerradiov2.util.DayKey;

public final class DayPickerViewImpl
        extends RecyclerView implements DayPickerView {

    private static final String TAG = "DayPickerViewImpl";

    private DayAdapter adapter;
    private final LinearLayoutManager layoutManager;
    /**
     * Pixel width of one day element, read once from resources and used only to centre the
     * selected day.
     */
    private final int itemWidth;

    /**
     * Null until setDays runs; scrollToSelected and the label helpers index into it by adapter
     * position.
     */
    private DayKey[] days;
    private int selectedPosition = 0;
    /**
     * Index of today in days, or -1 when no day is today, in which case every label is a weekday
     * name.
     */
    private int todayIndex;
    /**
     * Left offset in pixels that centres the selected item; it stays 0 until the first
     * onSizeChanged.
     */
    private int centerOffset;
    private DaySelectedListener daySelectedListener;
    /**
     * Formats each day's accessibility description as day/month/year digits in the default time
     * zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    public DayPickerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerViewImpl(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(R.color.day_picker_item_bg);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        itemWidth = getResources().getDimensionPixelSize(R.dimen.horizontal_day_picker_item_width);
    }

    @Override
    public void setDays(DayKey[] days, int todayIndex) {
        this.days = days;
        this.todayIndex = todayIndex;
        // Today starts as the selection, so the first scroll and the selected styling land on
        // today.
        selectedPosition = todayIndex;

        // A new adapter per call makes the list rebind fully from the new array.
        adapter = new DayAdapter();
        setAdapter(adapter);

        // Before the first layout centerOffset is still 0, so this puts the day at the left edge;
        // onSizeChanged later centres it.
        scrollToSelected();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres an item: with a width of 1080 px and itemWidth 200 px the offset is 540 - 100 =
        // 440, so the item starts 440 px from the left edge.
        centerOffset = w/2 - itemWidth/2;
        // Scrolls again now that the real offset is known, which also recentres after a resize.
        scrollToSelected();
    }

    private void scrollToSelected() {
        // Nothing to scroll until setDays has supplied a non-empty array.
        if (days == null || days.length <= 0) {
            return;
        }
        // An out-of-range position is still kept in selectedPosition but is not scrolled to.
        if (selectedPosition < 0 || selectedPosition >= days.length) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(selectedPosition, centerOffset);
    }

    @Override
    public void setInitial(int position) {
        // Moves the selection without notifying the adapter, so rows that are already bound keep
        // their old selected styling until they are rebound.
        selectedPosition = position;
        scrollToSelected();
    }

    @Override
    public void setSelected(int position) {
        int oldSelectedPosition = this.selectedPosition;
        this.selectedPosition = position;

        scrollToSelected();

        if (adapter != null) {
            // Both the old and the new row are rebound, so bindHolder moves the selected state,
            // the click listener and the styling from one to the other.
            adapter.notifyItemChanged(oldSelectedPosition);
            adapter.notifyItemChanged(this.selectedPosition);
            // item styling changes with the selection, therefore invalidate
            postInvalidate();
        }
    }

    @Override
    public void setOnDaySelectedListener(DaySelectedListener listener) {
        daySelectedListener = listener;
    }

    /**
     * Binds one day element per entry of days, reading the selection and today's index from the
     * outer view at bind time.
     */
    private class DayAdapter extends Adapter<ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder((DayViewHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public DayViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.horizontal_day_picker_element, parent, false);
            return new DayViewHolder(v);
        }

        public void bindHolder(final DayViewHolder holder, final int position) {
            // Today gets its own background whether or not it is selected.
            if (position == todayIndex) {
                holder.itemView.setBackgroundResource(R.drawable.horizontal_day_picker_today_element_background);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.horizontal_day_picker_element_background);
            }

            final boolean selected = position == selectedPosition;
            // The selected day takes no clicks; any other day reports holder.getAdapterPosition(),
            // its position at click time, which stays correct if the item has moved since it was
            // bound.
            if (selected) {
                holder.itemView.setOnClickListener(null);
            } else {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (daySelectedListener != null) {
                            daySelectedListener.onDaySelected(holder.getAdapterPosition());
                        }
                    }
                });
            }

            holder.setDescription(formatDate(position));
            holder.setSelected2(selected);
            holder.setDate(fullLabel(position));
        }

        @Override
        public int getItemCount() {
            // Only reached once setDays has set days, because the adapter is created there.
            return days.length;
        }

    }

    private String formatDate(int position) {
        return this.dateFormat.format(new Date(days[position].toMillis()));
    }

    private String fullLabel(int position) {
        // Joins the relative label, the day of month and its suffix; for the day after today
        // falling on the 22nd it gives the tomorrow string followed by 22nd.
        return relativeDayLabel(position) + " " + Integer.toString(dayOfMonth(days[position].toMillis())) + ordinalSuffix(dayOfMonth(days[position].toMillis()));
    }

    private String relativeDayLabel(int position) {
        // With todayIndex 3, position 3 gives today, 4 gives tomorrow and 2 gives yesterday; every
        // other position gives the weekday name.
        if (todayIndex != -1) {
            if (position == todayIndex) {
                return getContext().getString(R.string.today);
            }
            if (todayIndex == position - 1) {
                return getContext().getString(R.string.tomorrow);
            }
            if (todayIndex == position + 1) {
                return getContext().getString(R.string.yesterday);
            }
            return weekdayName(days[position].toMillis());
        } else {
            return weekdayName(days[position].toMillis());
        }
    }

    private int dayOfMonth(long millis) {
        // Uses the default time zone, so the day of month is the local calendar day of the
        // millisecond value.
        Calendar date = Calendar.getInstance(Locale.UK);
        date.setTimeInMillis(millis);
        return date.get(Calendar.DAY_OF_MONTH);
    }

    private String weekdayName(long millis) {
        Calendar date = Calendar.getInstance(Locale.UK);
        date.setTimeInMillis(millis);
        // Always a full English weekday name, whatever the device language.
        return date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.UK);
    }

    private String ordinalSuffix(int dayOfMonth) {
        // 11, 12 and 13 take th even though they end in 1, 2 and 3.
        if (dayOfMonth >= 11 && dayOfMonth <= 13) {
            return "th";
        }
        // Otherwise the last digit decides, so 21 gives st, 22 nd, 23 rd and 30 th.
        switch (dayOfMonth % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }

    /**
     * Holds the date text and root view of one day element and applies the values that bindHolder
     * computes.
     */
    public static class DayViewHolder extends ViewHolder {
        private TextView dateText;
        private View itemView;

        public DayViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            dateText = (TextView) itemView.findViewById(R.id.day_date_text);
        }

        public void setDate(String date) {
            dateText.setText(date);
        }

        public void setDescription(String description) {
            itemView.setContentDescription(description);
        }

        /**
         * Sets the selected state on the root view, which any selected-state-aware view or
         * drawable in the element responds to.
         */
        public void setSelected2(boolean selected) {
            itemView.setSelected(selected);
        }

    }
}
