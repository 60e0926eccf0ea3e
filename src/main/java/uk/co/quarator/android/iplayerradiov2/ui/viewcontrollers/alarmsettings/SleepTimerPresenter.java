/*
 * Drives a SleepTimerView from the alarm controller and the auto-stop service. bindView shows the
 * ringing, snoozed or scheduled alarm state and wires the snooze and night-mode callbacks. If the
 * view reports a connection, bindView also sends a KeepScreenOnMessage. User actions are forwarded
 * as messages on the MessageHandler rather than handled here. The alarm time is written at once,
 * while the station name is fetched through a service task on the shared queue.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings;

import uk.co.quarator.android.iplayerradiov2.alarm.AlarmController;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSettings;
import uk.co.quarator.android.iplayerradiov2.alarm.TimeOfDay;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopService;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageV;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.KeepScreenOnMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShuffleMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ToggleMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.SleepTimerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.TimeFormatter;

public final class SleepTimerPresenter extends BaseViewController {
    private final AlarmController alarmServices;
    private final MessageHandler messageBus;
    private AutoStopService autoStopService;
    private final StationsServices stationsServices;
    private final TaskQueue taskContext;

    @Override
    public void onViewInflated(Object view) {
        bindView((SleepTimerView) view);
    }
    
    /**
     * Snooze is forwarded as a ShuffleMessage and cancel as an EmptyMessageV; this presenter does
     * not change alarm state itself.
     */
    private SleepTimerView.SnoozeCallback snoozeCallback = new SleepTimerView.SnoozeCallback() {

        @Override
        public void onSnooze() {
            messageBus.handle(new ShuffleMessage());
        }

        @Override
        public void onCancel() {
            messageBus.handle(new EmptyMessageV());
        }
        
    };

    private SleepTimerView.NightModeListener nightModeCallback = new SleepTimerView.NightModeListener() {
        
        @Override
        public void onNightModeChanged(boolean isNightMode) {
            // The new night-mode flag travels inside a ToggleMsg.
            messageBus.handle(new ToggleMsg(isNightMode));
        }
    };
    
    public SleepTimerPresenter(Dependencies dependencies, MessageHandler messageBus) {
        super(dependencies);
        this.messageBus = messageBus;
        this.autoStopService = dependencies.getAutoStopService();
        this.alarmServices = dependencies.getAlarmService();
        this.stationsServices = dependencies.getModelServices().getStationsServices();
        this.taskContext = dependencies.getConfigProvider();
    }

    /**
     * super.onViewInflated runs first because the snoozed branch of applySleepState reads the view
     * through getView().
     */
    public void bindView(SleepTimerView view) {
        super.onViewInflated(view);
        applySleepState(view);
        view.setSnoozeControlCallback(snoozeCallback);
        view.setNightModeChromeClickListener(nightModeCallback);
        
        if (view.isConnected()) {
            messageBus.handle(new KeepScreenOnMessage());
        }
    }

    /**
     * Ringing wins over snoozed, and snoozed wins over a plain scheduled alarm. While ringing,
     * only the snooze controls are shown and no time or station is written.
     */
    private void applySleepState(SleepTimerView view) {
        if (alarmServices.isRinging()) {
            view.showSnoozeControls();
        } else if (alarmServices.isSnoozed()) {
            view.hideSnoozeControls();
            TimeOfDay snoozeTime = alarmServices.getSnoozeTime();
            showAlarmTime((SleepTimerView) getView(), snoozeTime.getHour(), snoozeTime.getMinute());
        } else {
            view.hideSnoozeControls();
            applyAlarmState(view);
        }
    }

    /**
     * A disabled alarm leaves the time and station untouched.
     */
    private void applyAlarmState(SleepTimerView view) {
        AlarmSettings alarmSettings = alarmServices.getState();
        if (alarmSettings.isEnabled()) {
            TimeOfDay alarmTime = alarmSettings.getAlarmTime();
            showAlarmTime(view, alarmTime.getHour(), alarmTime.getMinute());
        }
    }

    private void showAlarmTime(SleepTimerView view, int hour, int minute) {
        view.setAlarmTime(hour, minute);
        loadAlarmStation(view);
    }

    /**
     * The station is shown asynchronously after the time. A load failure shows the default-sound
     * state instead of leaving a stale title.
     */
    private void loadAlarmStation(final SleepTimerView view) {
        // The station always comes from the alarm settings, even when the time shown is the snooze
        // time.
        StationId stationId = alarmServices.getState().getStation();
        stationsServices.createStationTask(stationId, taskContext)
        .doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // The task's condition only requires that some view is bound.
                return hasView();
            }
        })
            .onException(new ServiceTask.OnException() {
                @Override
                public void onException(Exception exception) {
                    view.showDefaultSound();
                }
            })
            .whenFinished(new ServiceTask.WhenFinished<Station>() {
                @Override
                public void whenFinished(Station station) {
                    setStationTitle(station);
                }

                public void setStationTitle(Station station) {
                    view.setStationName(station.getShortTitle());
                }
            })
            .start();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
    }

    /**
     * Only asks a bound view to refresh its current time; nothing is hidden here.
     */
    public void hideView() {
        if (hasView()) {
            ((SleepTimerView) getView()).refreshCurrentTime();
        }
    }

    /**
     * refreshSleepState, onAlarmStateChanged and onSleepStateChanged all reapply the same state,
     * and each is a no-op without a view.
     */
    public void refreshSleepState() {
        if (hasView()) {
            applySleepState((SleepTimerView) getView());
        }
    }

    public void onAlarmStateChanged() {
        if (hasView()) {
            applySleepState((SleepTimerView) getView());
        }
    }

    public void onSleepStateChanged() {
        if (hasView()) {
            applySleepState((SleepTimerView) getView());
        }
    }
    
    /**
     * A positive remaining time is formatted with TimeFormatter and shown, while zero or a
     * negative value hides the line. This method expects a bound view, since it calls getView()
     * with no hasView check.
     */
    public void showSleepTimeRemaining() {
        long autoStopTimeRemaining = getAutoStopTimeRemaining();
        if (autoStopTimeRemaining > 0) {
            String timeRemaining = TimeFormatter.formatMillis(autoStopTimeRemaining);
            ((SleepTimerView) getView()).setSleepTimeRemaining(timeRemaining);
        } else {
            ((SleepTimerView) getView()).hideSleepTimeRemaining();
        }
    }

    /**
     * Reads the live value from the auto-stop service on every call; nothing is cached.
     */
    private long getAutoStopTimeRemaining() {
        return autoStopService.getAutoStopTimeRemaining();
    }


}
