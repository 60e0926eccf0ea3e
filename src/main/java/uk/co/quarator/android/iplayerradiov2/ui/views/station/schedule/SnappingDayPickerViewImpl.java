/*
 * Shows the days of a station's schedule as a snapping horizontal list and reports which day the
 * user snaps to. setDayItems stores the days and today's index, then installs a new
 * DayPickerAdapter built with this view, so the day data must be set before any labels are drawn.
 * dayLabel builds each cell's text from a relative name or weekday, the day of the month and an
 * ordinal suffix. setInitial and setSelected move the highlighted position, and snap changes reach
 * the day listener only while the view is attached to a window.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;

public final class SnappingDayPickerViewImpl extends uk.co.quarator.android.iplayerradiov2.ui.views.snapping.SnappingListView implements uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.schedule.DayPickerView {

	private static final String TAG = SnappingDayPickerViewImpl.class.getSimpleName();
	/**
	 * Index of the highlighted day; setSelected keeps the previous value so both the old and the
	 * new cell can be redrawn.
	 */
	int selectedPosition = 0;
	/**
	 * Position of today in dayItems; -1 means none of the days is today, and every label then uses
	 * the weekday name.
	 */
	int todayIndex;
	private DayPickerAdapter adapter;
	uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.schedule.OnDaySelectedListener onDaySelectedListener;
	uk.co.quarator.android.iplayerradiov2.time.Day[] dayItems;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
	/**
	 * Set and cleared by the attach and detach callbacks, so snap events that arrive while the
	 * view is detached are not forwarded.
	 */
	private boolean attached = false;

	public SnappingDayPickerViewImpl(Context context) {
		this(context, null);
	}

	public SnappingDayPickerViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SnappingDayPickerViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setBackgroundResource(R.color.day_picker_item_bg);
		this.setListItemWidth(this.getResources().getDimensionPixelSize(R.dimen.horizontal_day_picker_item_width));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	protected void onSnapPositionChanged(int position) {
		super.onSnapPositionChanged(position);
		if (attached) {
			this.onDaySelectedListener.onDaySelected(position);
		}
	}

	@Override
	public void setDayItems(uk.co.quarator.android.iplayerradiov2.time.Day[] dayItems, int currentDayIndex) {
		this.dayItems = dayItems;
		this.todayIndex = currentDayIndex;
		// A fresh adapter is made on each call, so the list rebuilds from the new days instead of
		// reusing old cells.
		adapter = new DayPickerAdapter(this);
		setAdapter(adapter);
	}

	@Override
	public void setInitial(int initialPosition) {
		this.selectedPosition = initialPosition;
		setSelectedItem(this.selectedPosition);
	}

	@Override
	public void setSelected(int position) {
		int oldPos = this.selectedPosition;
		this.selectedPosition = position;
		setSelectedItem(position);
		// Before setDayItems there is no adapter, so only the index is recorded; once there is
		// one, the old and the new cell are rebound so the highlight moves.
		if (adapter != null) {
			scrollToSelectedItem();
			adapter.notifyItemChanged(oldPos);
			adapter.notifyItemChanged(selectedPosition);
			postInvalidate();
		}
	}

	@Override
	public void setOnDaySelectedListener(uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.schedule.OnDaySelectedListener l) {
		this.onDaySelectedListener = l;
	}

	private String formatDate(int position) {
		Date theDate = new Date(dayItems[position].getTimeInMillis());
		return dateFormat.format(theDate);
	}

	final String dayLabel(int position) {
		// For example, with position equal to todayIndex and a day of the month of 22, the label
		// is "Today 22nd".
		return relativeDayLabel(position) + " " + Integer.toString(dayOfMonth(dayItems[position].getTimeInMillis())) + ordinalSuffix(dayOfMonth(dayItems[position].getTimeInMillis()));
	}

	// "Today", "Tomorrow" or "Yesterday" next to today's index, otherwise the weekday name
	private String relativeDayLabel(int position) {
		// With todayIndex 3, position 4 gives the tomorrow string, position 2 the yesterday
		// string, and position 6 its weekday name such as "Friday".
		return todayIndex != -1 ? (position == todayIndex ? getContext().getString(R.string.today) : todayIndex == position - 1 ? getContext().getString(R.string.tomorrow) : todayIndex == position + 1 ? getContext().getString(R.string.yesterday) : dayOfWeek(dayItems[position].getTimeInMillis())) : dayOfWeek(dayItems[position].getTimeInMillis());
	}

	private int dayOfMonth(long millis) {
		// Uses a UK-locale calendar in the device's default time zone, so the day of the month
		// follows local time.
		Calendar cal = Calendar.getInstance(Locale.UK);
		cal.setTimeInMillis(millis);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	private String dayOfWeek(long millis) {
		Calendar cal = Calendar.getInstance(Locale.UK);
		cal.setTimeInMillis(millis);
		return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.UK);
	}

	private String ordinalSuffix(int dayOfMonth) {
		String antepenultima = null;
		// 11, 12 and 13 take "th" even though 11 % 10 is 1, giving "11th"; 21, 22 and 23 then fall
		// to the switch and become "21st", "22nd" and "23rd".
		if (dayOfMonth >= 11 && dayOfMonth <= 13) {
			antepenultima = "th";
		} else {
			switch (dayOfMonth % 10) {
				case 1:
					antepenultima = "st";
					break;
				case 2:
					antepenultima = "nd";
					break;
				case 3:
					antepenultima = "rd";
					break;
				default:
					antepenultima = "th";
					break;
			}
		}
		return antepenultima;
	}
}
