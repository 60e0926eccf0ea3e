/*
 * Shows reminders as list rows in date order. The constructor sorts the caller's list in place and
 * keeps that same list, and each row shows the formatted date, the title and the subtitle.
 */
package uk.co.quarator.android.iplayerradio.alarmClock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.Reminder;

public class ReminderListAdapter extends BaseAdapter
{

	private final List<Reminder> mReminders;

	public ReminderListAdapter(List<Reminder> reminders)
	{
		// Sorting changes the caller's list, and later changes the caller makes to it show through
		// here.
		Collections.sort(reminders, new ReminderDateComparator());
		mReminders = reminders;
	}

	@Override
	public int getCount()
	{
		return mReminders.size();
	}

	@Override
	public Reminder getItem(int position)
	{
		return mReminders.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is simply the position in the sorted list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Context context = parent.getContext();
		View view = convertView;
		// A recycled row is reused; a new one is inflated only when none is offered.
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.reminder, null);
		}

		Reminder reminder = getItem(position);

		TextView dateText = (TextView) view.findViewById(R.id.reminder_date);
		TextView titleText = (TextView) view.findViewById(R.id.reminder_title);
		TextView subtitleText = (TextView) view.findViewById(R.id.reminder_subtitle);

		// Pattern is full weekday, two-digit day, full month name and 24-hour time, in the default
		// locale.
		DateFormat df = new SimpleDateFormat("EEEE dd MMMM, HH:mm");

		dateText.setText(df.format(reminder.getDate()));
		titleText.setText(reminder.getTitle());
		subtitleText.setText(reminder.getSubtitle());

		return view;
	}

	public static final class ReminderDateComparator implements Comparator<Reminder>
	{

		@Override
		public int compare(Reminder lhs, Reminder rhs)
		{
			// Nulls sort first and identical references compare equal; otherwise reminders are
			// ordered by date, earliest first.
			return lhs == rhs ? 0 : lhs == null ? -1 : rhs == null ? 1 : lhs.getDate().compareTo(rhs.getDate());
		}
	}
}
