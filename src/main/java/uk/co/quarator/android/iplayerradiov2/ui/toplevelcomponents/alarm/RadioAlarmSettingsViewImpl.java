/*
 * Implements the alarm settings screen as a vertical LinearLayout that inflates its own children
 * and relays input through listeners set by a presenter. The presenter pushes state in through the
 * setters for time, enabled state, station title, volume, repeat days and snooze minutes. The view
 * caches the time and snooze values so its time and number picker dialogs open on what is shown.
 * Input flows out one way per control: the switch and time picker go to
 * AlarmSettingsChangedListener, the day buttons and repeat label to RepeatDayCallback, and the
 * station row, snooze picker and volume slider to their own listeners. Day buttons sit in a map
 * keyed by Calendar day constants.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.alarm.WeekdayMask;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.AlarmSettingsView;

public final class RadioAlarmSettingsViewImpl extends LinearLayout implements AlarmSettingsView {

	private static final String TAG = RadioAlarmSettingsViewImpl.class.getSimpleName();

	private final TextView alarmTimeText;
    private final View alarmTimeContainer;
    private final SwitchCompat enabledSwitch;
    private final View repeatLabel;
	private final View stationContainer;
	private final TextView stationText;
	private final CheckBox repeatCheckBox;
	private final TextView snoozeText;
    private final View snoozeContainer;
    private final SeekBar volumeSlider;
	/**
	 * Keys run from Calendar.MONDAY to Calendar.SUNDAY, the same values sent to RepeatDayCallback
	 * and passed to WeekdayMask.includesDay in setRadioAlarmRepeat.
	 */
	private Map<Integer, DayView> dayViews;
	private ColorStateList dayTextColorList;
	private int unselectedDayColor;
	/**
	 * The last time shown by setAlarmTime, used to preset the time picker; both start at 0, so
	 * before any set the picker opens at 00:00.
	 */
	private int alarmHour;
	private int alarmMinute;
    /**
     * The last value shown by setSnoozeTime, used as the snooze picker's starting value.
     */
    private int snoozeMinutes;
	/**
	 * Starts as a no-op, so day and repeat-label clicks before setRepeatDayCallback do nothing
	 * instead of failing on null.
	 */
	private RepeatDayCallback repeatDayCallback = new NoOpRepeatDayCallback();
	private AlarmSettingsView.VolumeChangedListener volumeChangedListener;
	private AlarmSettingsView.AlarmSettingsChangedListener alarmSettingsChangedListener;
    private AlarmSettingsView.ShowStationsListener showStationsListener;
    private AlarmSettingsView.SnoozeTimeChangedListener snoozeTimeChangedListener;

    public RadioAlarmSettingsViewImpl(final Context context, final AttributeSet attrs){
		// A defStyle of 0 applies no default style attribute.
		this(context, attrs, 0);
	}

	public RadioAlarmSettingsViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(VERTICAL);
		// With attachToRoot true, the layout's children sit directly under this view, so the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.m_alarm_settings, this, true);

		// Selected days take their text colour from this state list while repeat is on; the flat
		// grey below is used when it is off.
		dayTextColorList = getResources().getColorStateList(R.color.selector_off_white_not_selected_pink_selected);
		unselectedDayColor = getResources().getColor(R.color.light_grey_opacity_50);
		alarmTimeText = (TextView) findViewById(R.id.alarm_time);
        alarmTimeContainer = findViewById(R.id.alarm_time_container);
        enabledSwitch = (SwitchCompat) findViewById(R.id.alarm_enabled);
		stationContainer = findViewById(R.id.alarm_station_container);
        stationText = (TextView) findViewById(R.id.alarm_station);
		repeatCheckBox = (CheckBox) findViewById(R.id.alarm_repeat_checkbox);
		snoozeText = (TextView) findViewById(R.id.alarm_snooze);
        snoozeContainer = findViewById(R.id.alarm_snooze_container);
        volumeSlider = (SeekBar) findViewById(R.id.volume_slider);


		// Each button's listener carries its Calendar constant; for example, Wednesday sends
		// Calendar.WEDNESDAY, which is 4.
		DayView monChb = (DayView) findViewById(R.id.day_button_mon);
		monChb.setOnClickListener(new DayClickListener(Calendar.MONDAY));

		DayView tueChb = (DayView) findViewById(R.id.day_button_tue);
		tueChb.setOnClickListener(new DayClickListener(Calendar.TUESDAY));

		DayView wedChb = (DayView) findViewById(R.id.day_button_wed);
		wedChb.setOnClickListener(new DayClickListener(Calendar.WEDNESDAY));

		DayView thuChb = (DayView) findViewById(R.id.day_button_thu);
		thuChb.setOnClickListener(new DayClickListener(Calendar.THURSDAY));

		DayView friChb = (DayView) findViewById(R.id.day_button_fri);
		friChb.setOnClickListener(new DayClickListener(Calendar.FRIDAY));

		DayView satChb = (DayView) findViewById(R.id.day_button_sat);
		satChb.setOnClickListener(new DayClickListener(Calendar.SATURDAY));

		DayView sunChb = (DayView) findViewById(R.id.day_button_sun);
		sunChb.setOnClickListener(new DayClickListener(Calendar.SUNDAY));

		dayViews = new HashMap<Integer, DayView>();
		dayViews.put(Calendar.MONDAY, monChb);
		dayViews.put(Calendar.TUESDAY, tueChb);
		dayViews.put(Calendar.WEDNESDAY, wedChb);
		dayViews.put(Calendar.THURSDAY, thuChb);
		dayViews.put(Calendar.FRIDAY, friChb);
		dayViews.put(Calendar.SATURDAY, satChb);
		dayViews.put(Calendar.SUNDAY, sunChb);

        // These set-up calls read the widget fields above, so they must stay after the lookups.
        setUpAlarmTimePicker();
        setUpEnabledSwitch();
		setUpStationClick();
        setUpSnoozeClick();

		// None of the set-up calls read this field, so assigning it after them is fine; it must
		// still be assigned in the constructor because the field is final.
		repeatLabel = findViewById(R.id.alarm_repeat_label);
		repeatLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Clearing is left to the callback; the announced text is whichever description
				// setRadioAlarmRepeat last set on the label.
				repeatDayCallback.onRepeatDaysCleared();
				AccessibilityHelper.announce(view.getRootView(), view.getContentDescription().toString());
			}
		});

        volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean byUser) { }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // The slider counts from 0 while volume counts from 1, so progress 4 reports
                // volume 5; only the end of a drag reports, so one drag gives one callback.
                final int selectedVolume = seekBar.getProgress() + 1;
                volumeChangedListener.onVolumeChanged(selectedVolume);
            }
        });
	}

	private void applyUnselectedDayColors() {
		for (DayView dayView : dayViews.values()) {
			dayView.setUnselectedColor(unselectedDayColor);
		}
	}

	private void applySelectedDayColors() {
		for (DayView dayView : dayViews.values()) {
			dayView.setTextColorList(dayTextColorList);
		}
	}

    private class DayClickListener implements OnClickListener {
		private int day;

		public DayClickListener(final int day) {
			this.day = day;
		}

		@Override
		public void onClick(final View view) {
			// The button flips its own selected state at once; the callback learns only which day
			// changed, not the new state.
			view.setSelected(!view.isSelected());
			repeatDayCallback.onRepeatDayToggled(day);
		}
	}

    private void setUpStationClick() {
		stationContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				showStationsListener.onShowStations();
			}
		});
	}

    private void setUpSnoozeClick(){
        // Updates the shown text and the cached minutes before telling the listener, so reopening
        // the picker starts on the new value.
        final NumberPickerDialog.ValueListener valueListener = new NumberPickerDialog.ValueListener() {
            @Override
            public void onValueSelected(final int selectedValue) {
                setSnoozeTime(selectedValue);
                if (snoozeTimeChangedListener != null) {
                    snoozeTimeChangedListener.onSnoozeTimeChanged(selectedValue);
                }
            }
        };

        snoozeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Offers 1 to 30 minutes, starting at the cached snooze value.
                final NumberPickerDialog numberPicker = new NumberPickerDialog(getContext(), snoozeMinutes, 1, 30, valueListener);
                numberPicker.setTitle(R.string.snooze_time_mins);
                numberPicker.show();
            }
        });
    }

    private void setUpEnabledSwitch() {
        // setAlarmEnabled calls setChecked, which also fires this listener when the state changes,
        // so a value pushed by the presenter is reported back to the listener too.
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                setAccessibleSwitchLabel(isChecked);
                if (alarmSettingsChangedListener != null) {
                    alarmSettingsChangedListener.onEnabledChanged(isChecked);
                }
            }
        });
    }

    private void setUpAlarmTimePicker() {
		alarmTimeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The true argument selects 24-hour mode, and the dialog opens on the cached hour
                // and minute.
                final TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), timeSetListener, alarmHour, alarmMinute, true);
                timePickerDialog.setTitle(getContext().getString(R.string.alarm_time));
                timePickerDialog.show();
            }
        });
	}

    /**
     * Ignores repeated callbacks that report an unchanged time.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        // lastHour starts out of range, so the first choice, even 00:00, is always reported.
        int lastHour = -1;
        // Defaults to 0; because lastHour starts at -1, the first check passes whatever the minute
        // is.
        int lastMinute;

        @Override
        public void onTimeSet(final TimePicker timePicker, final int hour, final int minute) {
            // Compares only with the previous dialog choice, not with a time from setAlarmTime:
            // picking 07:30 twice reports it once, and then picking 07:31 reports again.
            if (hour != lastHour || minute != lastMinute) {
                lastHour = hour;
                lastMinute = minute;
                // Text and cache are updated first, so the view already shows the new time when
                // the listener runs.
                RadioAlarmSettingsViewImpl.this.setAlarmTime(hour, minute);
                alarmSettingsChangedListener.onTimeChanged(hour, minute);
            }
        }
    };

    @Override
	public void setAlarmTime(final int hour, final int minute) {
		alarmHour = hour;
		alarmMinute = minute;
		// The format string takes the hour and then the minute as its arguments.
		alarmTimeText.setText(getContext().getString(R.string.alarm_time_setting, hour, minute));
    }

    @Override
	public void setSelectedStationTitle(final String title) {
		stationText.setText(title);
	}

	@Override
	public void reset() {
		// Replaces any station title with the default alarm sound label.
		stationText.setText(getContext().getString(R.string.alarm_sound));
	}

    @Override
	public void setAlarmEnabled(final boolean isEnabled) {
		enabledSwitch.setChecked(isEnabled);
		setAccessibleSwitchLabel(isEnabled);
	}

    @Override
    public void setVolumeChangedListener(VolumeChangedListener volumeChangedListener) {
        this.volumeChangedListener = volumeChangedListener;
    }

    @Override
    public void setVolume(int volume) {
        // Reverses the slider mapping, so volume 1 sets progress 0.
        volumeSlider.setProgress(volume - 1);
    }

	@Override
	public void setRadioAlarmRepeat(final WeekdayMask repeat) {
		// An empty mask unticks the repeat box.
		final boolean isChecked = repeat.hasDays();
		repeatCheckBox.setChecked(isChecked);

		if (isChecked) {
			repeatLabel.setContentDescription("Repeat: selected days");
			applySelectedDayColors();
			// Every day is set from the mask, so days missing from it are deselected.
			for (Map.Entry<Integer, DayView> entry : dayViews.entrySet()) {
				boolean isDaySet = repeat.includesDay(entry.getKey());
				entry.getValue().setSelected(isDaySet);
			}
		} else {
            repeatLabel.setContentDescription("Repeat: never");
			// Day selection is left as it was; only the colours change to the unselected grey.
			applyUnselectedDayColors();
		}
	}

	@Override
	public void setRepeatDayCallback(final RepeatDayCallback repeatDayCallback) {
		this.repeatDayCallback = repeatDayCallback;
	}

	private class NoOpRepeatDayCallback implements RepeatDayCallback {
		@Override public void onRepeatDayToggled(final int dayOfWeek) {}
		@Override public void onRepeatDaysCleared() {}
	}

	private void setAccessibleSwitchLabel(final boolean checked) {
		final String onLabel = getContext().getString(R.string.alarm_on);
		final String offLabel = getContext().getString(R.string.alarm_off);
		String label;
		if (checked) {
			label = onLabel;
		} else {
			label = offLabel;
		}
		// The description follows the switch state, so screen readers announce the alarm as on or
		// off.
		enabledSwitch.setContentDescription(label);
	}

	@Override
	public void setAlarmSettingsChangedListener(AlarmSettingsView.AlarmSettingsChangedListener alarmSettingsChangedListener) {
		this.alarmSettingsChangedListener = alarmSettingsChangedListener;
	}

    @Override
    public void setAlarmVolume(int volume) {
        // Intentionally ignored.
    }

    @Override
	public void setShowAllStationsListener(final ShowStationsListener showStationsListener) {
		this.showStationsListener = showStationsListener;
	}

    @Override
    public void setSnoozeTimeChangedListener(final SnoozeTimeChangedListener snoozeTimeChangedListener){
        this.snoozeTimeChangedListener = snoozeTimeChangedListener;
    }

    @Override
    public void setSnoozeTime(final int minutes) {
        this.snoozeMinutes = minutes;
        // The minutes value both picks the plural form and fills in the number, so 1 and 10 can
        // read with different word forms.
        final String quantityString = getContext().getResources().getQuantityString(R.plurals.minutes, minutes, minutes);
        snoozeText.setText(quantityString);
    }
}
