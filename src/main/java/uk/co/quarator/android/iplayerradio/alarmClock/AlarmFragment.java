/*
 * Edits a single alarm. On every resume it builds an alarm descriptor, either from the stored
 * alarm chosen in onViewCreated or from defaults seeded from the dial preferences. It then binds
 * each settings row (enable, station, volume, time, repeat, snooze, night mode) to that
 * descriptor. Each picker callback writes its change into the descriptor, persists it through
 * saveAlarm and calls initialiseView, so every row redraws from the saved state. Picking a time is
 * handed to a host-supplied TimeProvider, and the result comes back through onTimeSet.
 * onCreateView must run before the row initialisers because it builds the snooze label table that
 * initSnoozeRow reads.
 */
package uk.co.quarator.android.iplayerradio.alarmClock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.alarm.Alarm;
import uk.co.quarator.android.iplayerradio.alarm.AlarmClock;
import uk.co.quarator.android.iplayerradio.alarm.AlarmSharedPreferences;
import uk.co.quarator.android.iplayerradio.alarm.descriptor.AlarmDescriptor;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dialogBuilders.DurationPickerDialog;
import uk.co.quarator.android.iplayerradio.dialogBuilders.DurationPickerListener;
import uk.co.quarator.android.iplayerradio.dialogBuilders.MultiChoiceDialog;
import uk.co.quarator.android.iplayerradio.dialogBuilders.SliderPickerDialog;
import uk.co.quarator.android.iplayerradio.dialogBuilders.StationPickerDialog;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.nightmode.NightModeActivity;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class AlarmFragment extends Fragment {
	public static final String TAG = AlarmFragment.class.getName();
	public static final String ALARM_STATION_ID = "alarm_station_id";
	public static final String ALARM_STATION_TITLE = "alarm_station_title";
	public static final String ALARM_STATION_OUTLET_ID = "alarm_station_outlet_id";
	public static final String ALARM_VOLUME = "alarm_volume";
	public static final int ALARM_MIN_VOLUME = 1, ALARM_MAX_VOLUME = 10;

	private ModelProviderBgTaskQueueHandler mTaskHandler;
	/**
	 * Holds -1 while no alarm is stored. saveAlarm adds the alarm on the first save and keeps the
	 * returned id, so every later save becomes an update.
	 */
	private long mAlarmId = -1;
	private AlarmDescriptor mAlarmDescriptor;
	private TimeProvider mTimeProvider;
	private AlarmClock mAlarmClock;
	private Context mContext;
	private StatsManager mStatsManager;

	/**
	 * Thirty preset snooze entries, one per whole minute from 1 to 30, built in onCreateView.
	 * initSnoozeRow compares the stored snooze time in milliseconds against these entries to find
	 * a localised label.
	 */
	private SnoozeTime[] mSnoozeItems;

	/**
	 * The host implements this to show a time picker seeded with the alarm's current hour and
	 * minute. In AlarmTabPagerActivity the chosen time returns through onTimeSet.
	 */
	public interface TimeProvider {
		void getTime(int hour, int minute);
	}

	private class SnoozeTime {
		public String label;
		public int time;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		mAlarmClock = AlarmClock.getInstance(mContext);
		mStatsManager = StatsManager.getInstance(mContext);
		mSnoozeItems = new SnoozeTime[30];
		int index = 0;
		for (int minutes = 1; minutes <= 30; minutes++) {
			SnoozeTime item = new SnoozeTime();
			int plural = minutes == 1 ? R.string.alarm_setting_min : R.string.alarm_setting_mins;
			item.label = minutes + " " + mContext.getString(plural);
			// Stored in milliseconds, the same unit getSnooze and setSnooze use; for example 5
			// minutes gives 5 * 60 * 1000 = 300000.
			item.time = minutes * 60 * 1000;
			mSnoozeItems[index++] = item;
		}
		View view = inflater.inflate(R.layout.alarm_fragment, container, false);
		return view;
	}

	public void setTimeProvider(TimeProvider provider) {
		mTimeProvider = provider;
	}

	/**
	 * Reads every row again from mAlarmDescriptor and attaches fresh listeners. Views are found
	 * through getActivity(), so the fragment must be attached and its layout on screen.
	 */
	private void initialiseView() {
		initEnableSwitch();
		initStation();
		initVolume();
		initTime();
		initRepeat();
		initSnoozeRow();
		initNightMode();
	}

	private void initEnableSwitch() {
		Switch activeSwitch = (Switch) getActivity().findViewById(R.id.alarm_on_switch);
		// The stored state is applied before the listener is attached, so loading it triggers
		// neither a save nor a stats event.
		activeSwitch.setChecked(mAlarmDescriptor.isActive());
		activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAlarmDescriptor.setActive(isChecked);
				saveAlarm();
				// Both turning on and turning off are saved, but only turning on is tracked.
				if (isChecked) {
					Context context  = getActivity().getApplicationContext();
					mStatsManager.trackUserAction(context.getString(R.string.radio_alarmclock_page), context.getString(R.string.action_click), 
							context.getString(R.string.click_alarm_clock_on));
				}
			}
		});
		View enableSwitchRow = (View) getActivity().findViewById(R.id.alarm_active_row);
		enableSwitchRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Switch activeSwitch = (Switch) getActivity().findViewById(R.id.alarm_on_switch);
				// Toggling the switch fires the checked-change listener above, so a tap on the row
				// saves through the same path.
				activeSwitch.setChecked(!activeSwitch.isChecked());
			}
		});

	}

	private void initVolume() {
		View volumeSelectRow = (View) getActivity().findViewById(R.id.volume_row);
		TextView volumeTextView = (TextView) getActivity().findViewById(R.id.alarm_volume_value);
		// Volume is kept as text in the descriptor. The tap handler parses it with
		// Integer.valueOf, so it must hold a whole number.
		String volume = mAlarmDescriptor.getValue(ALARM_VOLUME);
		volumeTextView.setText(volume);
		volumeSelectRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DurationPickerListener listener = new DurationPickerListener() {
					@Override
					public void onPickedValue(int value) {
						// The picked volume is written back as text, for example 7 becomes "7".
						mAlarmDescriptor.putValue(ALARM_VOLUME, "" + value);
						saveAlarm();
						initialiseView();
					}
				};
				SliderPickerDialog builder = new SliderPickerDialog(mContext, R.layout.slider_picker_dialog, listener, ALARM_MIN_VOLUME, ALARM_MAX_VOLUME, Integer.valueOf(mAlarmDescriptor.getValue(ALARM_VOLUME)));
				builder.setTitle(getString(R.string.alarm_volume_dialog_title));
				builder.show(getActivity());
			}
		});
	}

	private void initStation() {
		View stationSelectRow = (View) getActivity().findViewById(R.id.station_row);
		TextView stationTitleTextView = (TextView) getActivity().findViewById(R.id.alarm_station_value);
		String stationTitle = mAlarmDescriptor.getValue(ALARM_STATION_TITLE);
		stationTitleTextView.setText(stationTitle);
		stationSelectRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StationPickerDialog.OnStationPickedListener listener = new StationPickerDialog.OnStationPickedListener() {
					@Override
					public void onStationPicked(Station station) {
						// Id, title and outlet id are written together so the three keys describe
						// the same station.
						mAlarmDescriptor.putValue(ALARM_STATION_ID, station.getId());
						mAlarmDescriptor.putValue(ALARM_STATION_TITLE, station.getTitle());
						mAlarmDescriptor.putValue(ALARM_STATION_OUTLET_ID, station.getOutletId());
						saveAlarm();
						initialiseView();
						mStatsManager.trackUserAction(mContext.getString(R.string.radio_alarmclock_page), mContext.getString(R.string.action_click), 
								mContext.getString(R.string.click_alarm_set, station.getId()));
					}
				};
				StationPickerDialog dialogBuilder = new StationPickerDialog(mContext, R.layout.station_list_dialog, mTaskHandler, mAlarmDescriptor.getValue(ALARM_STATION_ID), listener);
				dialogBuilder.setTitle(getString(R.string.select_station));
				dialogBuilder.show(getActivity());
			}
		});
	}

	private void initTime() {
		TextView alarmTimeTextView = (TextView) getActivity().findViewById(R.id.alarm_time_value);
		alarmTimeTextView.setText(mAlarmDescriptor.getTimeAsString(getActivity()));
		View timeRow = (View) getActivity().findViewById(R.id.time_row);
		timeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no provider set, tapping the row does nothing; a new time only arrives
				// through onTimeSet.
				if (mTimeProvider != null) {
					mTimeProvider.getTime(mAlarmDescriptor.getHour(), mAlarmDescriptor.getMinute());
				}
			}
		});
	}

	private void initRepeat() {
		TextView repeatTextView = (TextView) getActivity().findViewById(R.id.alarm_repeat_value);
		repeatTextView.setText(mAlarmDescriptor.getDaysAsString());

		View repeatRow = (View) getActivity().findViewById(R.id.repeat_row);
		repeatRow.setOnClickListener(new View.OnClickListener() {
			private String[] mCheckboxLabels;
			private boolean[] mSelectedCheckboxes;
			// getWeekdays puts an empty entry at index 0 and Sunday to Saturday at indexes 1 to 7,
			// which is why labels are read at index + 1.
			private final String[] mDaysOfWeeks = new DateFormatSymbols().getWeekdays();

			// Turns the first seven flags of mSelectedCheckboxes into 1-based day numbers, the
			// same numbering the labels use. For example, ticks at positions 1 and 5 (Monday and
			// Friday) give {2, 6}. The "Every week" flag at index 7 is ignored, and the method
			// returns null rather than an empty array when no day is ticked.
			public int[] getDays() {
				// Create array for selected checkboxes
				ArrayList<Integer> checkboxIndexList = new ArrayList<Integer>();
				// Offset for loop is 0
				for (int index = 0; index < 7; index++) {
					// Extract user selection
					boolean userSelectedValue = mSelectedCheckboxes[index];
					if (userSelectedValue) {
						// Add value of checkbox that has been selected.
						checkboxIndexList.add(index + 1);
					}
				}
				// Set return array
				int[] checked = null;
				if (checkboxIndexList.size() > 0) {
					checked = new int[checkboxIndexList.size()];
					for (int index = 0; index < checked.length; index++) {
						checked[index] = checkboxIndexList.get(index);
					}
				}
				// Return selected checkboxes
				return checked;
			}

			@Override
			public void onClick(View v) {
				// Day labels plus an extra "Every week" entry
				mCheckboxLabels = new String[7 + 1];
				for (int index = 0; index < 7; index++) {
					mCheckboxLabels[index] = mDaysOfWeeks[index + 1];
				}
				// Array of checkboxes selected by user
				mSelectedCheckboxes = new boolean[7 + 1];

				int[] alarmDays = mAlarmDescriptor.getDays();
				if (alarmDays != null) {
					for (int index = 0; index < alarmDays.length; index++) {
						int day = alarmDays[index];
						// Stored days must lie in 1 to 7; day d ticks box d - 1, so Sunday (1)
						// ticks box 0.
						mSelectedCheckboxes[day - 1] = true;
					}
				}
				// Set every week
				boolean everyWeek = (mAlarmDescriptor.getKeyValueData().get("every_week") != null);
				mCheckboxLabels[7] = "Every week";
				mSelectedCheckboxes[7] = everyWeek;
				// Create builder
				MultiChoiceDialog dialogBuilder = new MultiChoiceDialog(mContext, R.layout.multi_choice_dialog, mCheckboxLabels, mSelectedCheckboxes, new MultiChoiceDialog.MultiChoicePickerListener() {
					@Override
					public void onPickedValue(boolean[] selectedCheckboxList) {
						mAlarmDescriptor.setDays(getDays());
						// Index 7 is the extra "Every week" entry. Ticking it stores "true", and
						// unticking it removes the key so the presence check above reads false.
						if (selectedCheckboxList[7]) {
							mAlarmDescriptor.putValue("every_week", Boolean.TRUE.toString());
						} else {
							mAlarmDescriptor.removeValue("every_week");
						}
						saveAlarm();
						initialiseView();
						mStatsManager.trackUserAction(mContext.getString(R.string.radio_alarmclock_page), mContext.getString(R.string.action_click), 
								mContext.getString(R.string.click_alarm_clock_repeat));
					}
				});
				dialogBuilder.setTitle(getResources().getString(R.string.alarm_repeat));
				dialogBuilder.show(getActivity());
			}
		});
	}

	private void initNightMode() {
		// Night mode
		View nightModeRow = (View) getActivity().findViewById(R.id.night_mode_row);
		nightModeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NightModeActivity.class);
				startActivity(intent);
			}
		});

		// One preferences object is shared by the checkbox state and its listener below.
		final AlarmSharedPreferences alarmPrefs = new AlarmSharedPreferences(getActivity());

		// Override silent mode
		CheckBox overrideSilentModeCheckbox = (CheckBox) getActivity().findViewById(R.id.alarm_override_silent_mode_checkbox);
		overrideSilentModeCheckbox.setChecked(alarmPrefs.isOverrideSilentModeEnabled());

		overrideSilentModeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flips the stored preference instead of writing isChecked. This stays in step
				// only because the checkbox was set from the same preference before the listener
				// was attached.
				alarmPrefs.setOverrideSilentMode(!alarmPrefs.isOverrideSilentModeEnabled());
			}
		});

		View overrideSilentModeRow = (View) getActivity().findViewById(R.id.alarm_override_silent_mode_row);
		overrideSilentModeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox overrideSilentModeCheckbox = (CheckBox) getActivity().findViewById(R.id.alarm_override_silent_mode_checkbox);
				// Toggling the checkbox fires its listener, so a tap on the row and a tap on the
				// box take the same path.
				overrideSilentModeCheckbox.setChecked(!overrideSilentModeCheckbox.isChecked());
			}
		});
	}

	private void initSnoozeRow() {
		View snoozeRow = (View) getActivity().findViewById(R.id.alarm_snooze_row);

		long alarmSnoozeTime = mAlarmDescriptor.getSnooze();

		String alarmSnoozeString = "";

		// set it based on predefined selection
		for (int index = 0; index < mSnoozeItems.length; index++) {
			if (mSnoozeItems[index].time == alarmSnoozeTime)
				alarmSnoozeString = mSnoozeItems[index].label;
		}
		// set it based on free selection
		if (alarmSnoozeString == "") {
			int minutes = (int) alarmSnoozeTime / (60 * 1000);
			alarmSnoozeString = minutes + (minutes == 1 ? " MIN" : " MINS");
		}

		TextView snoozeTextView = (TextView) snoozeRow.findViewById(R.id.alarm_snooze_value);
		snoozeTextView.setText(alarmSnoozeString);

		snoozeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DurationPickerListener listener = new DurationPickerListener() {
					@Override
					public void onPickedValue(int durationInMins) {
						// Converts minutes back to milliseconds, for example 10 becomes 600000.
						mAlarmDescriptor.setSnooze(durationInMins * (1000 * 60));
						saveAlarm();
						initialiseView();
					}
				};
				DurationPickerDialog builder = new DurationPickerDialog(mContext, R.layout.duration_picker_dialog, listener);
				// The picker allows 1 to 30 minutes and starts at the current snooze in whole
				// minutes.
				builder.setIntegerPicker(1, 30, (int) mAlarmDescriptor.getSnooze() / 1000 / 60);
				builder.setTitle(getString(R.string.alarm_snooze_dialog_title));
				builder.show(getActivity());
			}
		});
	}

	/**
	 * Keeps the first alarm the clock yields and removes all the others, so this screen edits
	 * exactly one alarm. mAlarmId stays -1 when the clock holds none.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int index = 0;
		mAlarmId = -1;
		for (Alarm alarm : mAlarmClock) {
			if (index == 0) {
				mAlarmId = alarm.getId();
			} else {
				// There shouldn't be more than one alarm clock
				mAlarmClock.removeAlarm(alarm.getId());
			}
			index++;
		}
	}

	/**
	 * A new alarm defaults to 7:30 on all seven days, with every_week set and volume at
	 * ALARM_MAX_VOLUME. Its station comes from the dial preferences, or an empty id titled "Alarm
	 * sound" when none is saved there. Nothing is stored until the first edit calls saveAlarm.
	 */
	private void prepareAlarmDescriptor() {
		if (mAlarmId < 0) {
			mAlarmDescriptor = new AlarmDescriptor(7, 30, new int[] { 1, 2, 3, 4, 5, 6, 7 }, false);
			Prefs prefs = new Prefs(getActivity());
			String stationId = prefs.getSelectedDialStationId();
			String stationTitle = prefs.getSelectedDialStationTitle();
			String stationOutletId = prefs.getSelectedDialStationOutletId();
			if (stationId == null || stationId.equals("")) {
				mAlarmDescriptor.putValue(ALARM_STATION_ID, "");
				mAlarmDescriptor.putValue(ALARM_STATION_TITLE, "Alarm sound");
			} else {
				mAlarmDescriptor.putValue(ALARM_STATION_ID, stationId);
				mAlarmDescriptor.putValue(ALARM_STATION_TITLE, stationTitle);
				mAlarmDescriptor.putValue(ALARM_STATION_OUTLET_ID, stationOutletId);
			}
			mAlarmDescriptor.putValue("every_week", Boolean.TRUE.toString());
			mAlarmDescriptor.putValue(ALARM_VOLUME, String.valueOf(ALARM_MAX_VOLUME));
		} else {
			mAlarmDescriptor = new AlarmDescriptor(mAlarmClock.getAlarmById(mAlarmId));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The descriptor is rebuilt from storage on every resume, dropping any state held only in
		// the old descriptor.
		prepareAlarmDescriptor();
		initialiseView();
	}

	/**
	 * Sets the activity class on every save. The first save adds the alarm and records its id;
	 * later saves remove "time_first_gone_off" and update the stored alarm.
	 */
	public void saveAlarm() {
		mAlarmDescriptor.setActivity(NightModeActivity.class);
		if (mAlarmId < 0) {
			mAlarmId = mAlarmClock.addAlarm(mAlarmDescriptor);
		} else {
			mAlarmDescriptor.removeValue("time_first_gone_off");
			mAlarmClock.updateAlarm(mAlarmId, mAlarmDescriptor);
		}

	}

	public void setBackgroundTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
		mTaskHandler = taskHandler;
	}

	public void onTimeSet(int hourOfDay, int minute) {
		mAlarmDescriptor.setHour(hourOfDay);
		mAlarmDescriptor.setMinute(minute);
		saveAlarm();
		initialiseView();
		Context context = getActivity().getApplicationContext();
		// The stats label joins hour and minute without padding, so 7:05 is sent as "7:5".
		mStatsManager.trackUserAction(context.getString(R.string.radio_alarmclock_page), context.getString(R.string.action_click), 
				context.getString(R.string.click_alarm_set, hourOfDay + ":" + minute));
	}
}
