/*
 * Hosts the alarm and reminders tabs and serves as the alarm fragment's time source. When the
 * fragment's time row asks for a time, it shows a time picker dialog using the device's 12- or
 * 24-hour setting and forwards the chosen hour and minute to the attached AlarmFragment. Each
 * AlarmFragment that attaches receives the task queue handler and the time provider, and the most
 * recent one is kept for that forwarding.
 */
package uk.co.quarator.android.iplayerradio.alarmClock;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.view.TabPagerActivity;
import uk.co.quarator.android.iplayerradio.view.TabsAdapter;

public class AlarmTabPagerActivity extends TabPagerActivity {

	/**
	 * Links the fragment's time row to the picker dialog shown by this activity.
	 */
	private AlarmFragment.TimeProvider mTimeProvider = new AlarmFragment.TimeProvider() {

		@Override
		public void getTime(int hour, int minute) {
			showTimePickerFragment(hour, minute);
		}
	};
	/**
	 * Passes the dialog's result to this activity's onTimeSet, which sends it on to the fragment.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			AlarmTabPagerActivity.this.onTimeSet(hourOfDay, minute);
		}
	};
	/**
	 * Set only in onAttachFragment; onTimeSet dereferences it, so an AlarmFragment must have
	 * attached before a time is set.
	 */
	private AlarmFragment mAlarmFragment = null;
	private StatsManager mStatsManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatsManager= StatsManager.getInstance(getApplicationContext());
	}
	@Override
	protected void onStart() {
		super.onStart();
		// A page view is tracked on every start, not only on the first create.
		mStatsManager.trackView(getString(R.string.radio_alarmclock_page));
	}

	@Override
	protected void setupTabs() {
		addTab(new TabsAdapter.ScrollableTab(getResources().getString(R.string.alarm), AlarmFragment.class), null);
		addTab(new TabsAdapter.ScrollableTab(getResources().getString(R.string.reminders), RemindersFragment.class), null);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof AlarmFragment) {
			AlarmFragment newAlarmFragment = (AlarmFragment) fragment;
			newAlarmFragment.setBackgroundTaskHandler(getTaskQueueHandler());
			newAlarmFragment.setTimeProvider(mTimeProvider);
			// Keeps the latest attached instance, so a recreated fragment replaces the old
			// reference.
			mAlarmFragment = newAlarmFragment;
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActionBarHelper().setUpEnabled(true);
	}

	protected void onTimeSet(int hourOfDay, int minute) {
		mAlarmFragment.onTimeSet(hourOfDay, minute);
	}

	protected void showTimePickerFragment(int hour, int minute) {
		// Lets the picker follow the device's 12- or 24-hour clock setting.
		boolean is24HourFormat = DateFormat.is24HourFormat(getApplicationContext());
		uk.co.quarator.android.iplayerradio.dialogBuilders.TimePickerDialog timePickerFragment = new uk.co.quarator.android.iplayerradio.dialogBuilders.TimePickerDialog(getApplicationContext(), R.layout.time_picker_dialog, mTimeSetListener, hour, minute, is24HourFormat);
		timePickerFragment.setTitle(getResources().getString(R.string.alarm_time));
		timePickerFragment.show(getFragmentManager());
	}

	@Override
	protected String getTextTitle() {
		return getResources().getString(R.string.alarm_clock);
	}

	@Override
	protected int getCurrentNavMenuItemId() {
		return R.id.menu_alarm_clock;
	}

	@Override
	protected boolean isTopLevelActivity() {
		return true;
	}
}
