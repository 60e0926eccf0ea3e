/*
 * Shows the saved alarm state in an alarm settings view and turns each user edit into a message
 * for the message handler. On bind it reads the alarm service's state, snooze duration and volume,
 * fills the view, registers listeners and starts loading the station title. Edits are never
 * written to the alarm service here; they leave only as messages through postMessage. Repeat days
 * are edited in a builder seeded on each bind, while a second field remembers the set that the
 * clear toggle removed so the toggle can bring it back.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings;

import uk.co.quarator.android.iplayerradiov2.alarm.AlarmController;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSettings;
import uk.co.quarator.android.iplayerradiov2.alarm.WeekdayMask;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.AlarmSettingsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class AlarmSettingsController extends BaseViewController {

    /**
     * Alarm service, read only inside bindView for the state, snooze duration and volume shown in
     * the view.
     */
    private final AlarmController alarmSettings;
    private final StationsServices stationsServices;
    /**
     * Task queue handed to the station-loading task in loadStation.
     */
    private final TaskQueue dataSource;
    private final MessageHandler messageBus;
    /**
     * The listener objects are created once per controller, so every bindView registers the same
     * instances.
     */
    private final AlarmSettingsView.ShowStationsListener showAllStationsListener = new ShowAllStationsListener();
    private final AlarmSettingsView.AlarmSettingsChangedListener alarmSettingsListener = new AlarmSettingsListener();
    private final AlarmSettingsView.RepeatDayCallback repeatDayListener = new RepeatDayListener();
    private final AlarmSettingsView.SnoozeTimeChangedListener snoozeTimeListener = new SnoozeTimeListener();

    /**
     * Working set of repeat days that toggles change in place; reseeded from the saved settings on
     * every bind.
     */
    private final WeekdayMask.WeekdayMaskBuilder repeatDays = new WeekdayMask.WeekdayMaskBuilder();
    /**
     * Set restored when the clear toggle is pressed while no days are selected; starts as weekdays
     * and is set back to weekdays whenever a toggle removes the last remaining day.
     */
    private WeekdayMask lastRepeatDays = WeekdayMask.WEEKDAYS;

    public AlarmSettingsController(Dependencies dependencies, MessageHandler messageHandler) {
        this.messageBus = messageHandler;
        this.stationsServices = dependencies.getModelServices().getStationsServices();
        this.dataSource = dependencies.getConfigProvider();
        this.alarmSettings = dependencies.getAlarmService();
    }

    /*
     * Public API
     */

    @Override
    public void onViewInflated(Object view) {
        // The cast throws ClassCastException if the view is not an AlarmSettingsView.
        bindView((AlarmSettingsView) view);
    }


    public void bindView(AlarmSettingsView view) {
        // The base class stores the view here, and the getView casts below depend on that having
        // happened first.
        super.onViewInflated(view);

        final AlarmSettings settings = alarmSettings.getState();

        final boolean isEnabled = settings.isEnabled();
        final int hours = settings.getAlarmTime().getHour();
        final int minutes = settings.getAlarmTime().getMinute();
        final StationId stationId = settings.getStation();
        final WeekdayMask days = settings.getDays();
        final long snoozeDurationMillis = alarmSettings.getSnoozeDurationMillis();
        final int alarmVolume = alarmSettings.getVolume();

        // Reseeding drops edits left over from an earlier binding, so toggles start from the saved
        // days.
        repeatDays.setDays(days);

        ((AlarmSettingsView) getView()).setAlarmEnabled(isEnabled);
        ((AlarmSettingsView) getView()).setAlarmTime(hours, minutes);
        ((AlarmSettingsView) getView()).setRadioAlarmRepeat(days);
        ((AlarmSettingsView) getView()).setSnoozeTime(minutesFromMillis(snoozeDurationMillis));
        ((AlarmSettingsView) getView()).setVolume(alarmVolume);
        ((AlarmSettingsView) getView()).setVolumeChangedListener(new AlarmSettingsView.VolumeChangedListener() {
            // A new volume listener is created on each bind and simply forwards the value as a
            // message.
            @Override public void onVolumeChanged(int newVolume) {
                postMessage(new VolumeChangedMessage(newVolume));
            }
        });
        ((AlarmSettingsView) getView()).setAlarmSettingsChangedListener(alarmSettingsListener);
        ((AlarmSettingsView) getView()).setShowAllStationsListener(showAllStationsListener);

        ((AlarmSettingsView) getView()).setSnoozeTimeChangedListener(snoozeTimeListener);
        ((AlarmSettingsView) getView()).setRepeatDayCallback(repeatDayListener);
        ((AlarmSettingsView) getView()).setAlarmVolume(alarmVolume);

        // The station title arrives asynchronously, after every other field has been filled in.
        loadStation(stationId);
    }

    /**
     * Integer division truncates: 300000 ms gives 5 minutes, and 90000 ms gives 1, losing the
     * extra 30 seconds.
     */
    private int minutesFromMillis(long snoozeDurationMillis) {
        final long millisPerMinute = 60000;
        return (int) (snoozeDurationMillis / millisPerMinute);
    }

    private class ShowAllStationsListener implements AlarmSettingsView.ShowStationsListener {
        @Override public void onShowStations() {
            postMessage(new ShowAllStationsMessage());
        }
    }

    private class AlarmSettingsListener implements AlarmSettingsView.AlarmSettingsChangedListener {
        @Override public void onTimeChanged(int hours, int minutes) {
            postAlarmTime(hours, minutes);
        }

        @Override public void onEnabledChanged(boolean isChecked) {
            postAlarmEnabled(isChecked);
        }
    }

    private class SnoozeTimeListener implements AlarmSettingsView.SnoozeTimeChangedListener {
        @Override public void onSnoozeTimeChanged(int snoozeMinutes) {
            postSnoozeTime(snoozeMinutes);
        }
    }

    private class RepeatDayListener implements AlarmSettingsView.RepeatDayCallback {
        @Override public void onRepeatDayToggled(int clickedIndex) {
            toggleRepeatDay(clickedIndex);
        }

        @Override public void onRepeatDaysCleared() {
            restoreRepeatDays();
        }
    }

    private void postSnoozeTime(int snoozeMinutes) {
        postMessage(new SnoozeTimeMessage(snoozeMinutes));
    }

    /**
     * Flips one day in the working set and publishes the result; for example, with Mon and Wed
     * selected, clicking Wed leaves only Mon and clicking Fri gives Mon, Wed and Fri.
     */
    private void toggleRepeatDay(int clickedIndex) {
        if (repeatDays.build().includesDay(clickedIndex)) {
            repeatDays.removeDay(clickedIndex);

            // Once the last day is removed, the remembered set goes back to weekdays, so a
            // following clear toggle restores weekdays rather than an older remembered set.
            if (repeatDays.build().hasDays() == false) {
                lastRepeatDays = WeekdayMask.WEEKDAYS;
            }
        } else {
            repeatDays.addDay(clickedIndex);
        }

        updateRepeatDays(repeatDays.build());
    }

    // Switches between no repeat days and the last remembered set of days
    private void restoreRepeatDays() {
        // Example: with Mon and Wed selected, the first call remembers Mon and Wed and empties the
        // set; a second call restores Mon and Wed.
        if (repeatDays.build().hasDays()) {
            lastRepeatDays = repeatDays.build();
            repeatDays.clear();
        } else {
            repeatDays.setDays(lastRepeatDays);
        }

        updateRepeatDays(repeatDays.build());
    }

    /**
     * The view is refreshed only while one is bound, but the message is posted either way so the
     * change is not lost.
     */
    private void updateRepeatDays(WeekdayMask days) {
        if (hasView()) {
            ((AlarmSettingsView) getView()).setRadioAlarmRepeat(days);
        }

        postMessage(new AlarmMessage(days));
    }

    /**
     * The condition passed to doWhile is true only while a view is bound; on success the view
     * shows the station's short title, and on an exception the whole view is reset.
     */
    private void loadStation(final StationId stationId) {
        stationsServices.createStationTask(stationId, dataSource)
        .whenFinished(
            new ServiceTask.WhenFinished() {
                @Override public void whenFinished(Object result) {
                    onStationLoaded((Station) result);
                }

                public void onStationLoaded(Station station) {
                    ((AlarmSettingsView) getView()).setSelectedStationTitle(station.getShortTitle());
                }
            }
        )
        .onException(
            new ServiceTask.OnException() {
                @Override public void onException(Exception exception) {
                    ((AlarmSettingsView) getView()).reset();
                }
            }
        )
        .doWhile(
            new ServiceTask.Condition() {
                @Override public boolean isTrue() {
                    return hasView();
                }
            }
        )
        .start();
    }

    private void postAlarmTime(int hours, int minutes) {
        postMessage(new TimeSelectedMessage(hours, minutes));
    }

    /**
     * Every outgoing message passes through here and is handed straight to the message handler.
     */
    private void postMessage(BaseMessage message) {
        messageBus.handle(message);
    }

    /**
     * The enabled switch is reported as a NightModeMessage carrying the checked state.
     */
    private void postAlarmEnabled(boolean isChecked) {
        postMessage(new NightModeMessage(isChecked));
    }

    /**
     * Lets callers replace the displayed station title; without a bound view the call does
     * nothing.
     */
    public void setStationTitle(String stationTitle) {
        if (hasView()) {
            ((AlarmSettingsView) getView()).setSelectedStationTitle(stationTitle);
        }
    }
}
